/*
 * Mod entry point that declares the deferred registers and, through them, the mod's blocks, items,
 * block entity type, creative tab and radiation damage key. Static fields only create holders. The
 * constructor attaches each register to the mod event bus, and the suppliers run when the registry
 * events fire, which is why entries such as the block entity type and the radioactive block items
 * can call ENRICHED_URANIUM_BLOCK.get(). The constructor also subscribes four player-tick handlers
 * on the game bus. Common setup then adds the enriched uranium block as a Create boiler heater
 * whose heat depends on its phase.
 */
package com.welnorex.nucreate;

import com.mojang.logging.LogUtils;
import com.simibubi.create.api.boiler.BoilerHeater;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(NuCreate.MODID)
public class NuCreate {
    public static final String MODID = "nucreate";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Only a key: the damage type comes from the level's damage type registry, which is
     * data-driven.
     */
    public static final ResourceKey<DamageType> RADIATION_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath(MODID, "radiation")
    );

    /**
     * Looks up the holder on each call from the level's registry access; both lookups throw if the
     * registry or the radiation type is absent.
     */
    public static DamageSource radiationDamage(Level level) {
        Holder.Reference<DamageType> damageType = level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(RADIATION_DAMAGE);
        return new DamageSource(damageType);
    }

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    /**
     * strength takes hardness then blast resistance, and requiresCorrectToolForDrops makes the
     * block drop nothing when mined without a suitable tool.
     */
    public static final DeferredBlock<Block> DEEPSLATE_URANIUM_ORE = BLOCKS.registerSimpleBlock(
            "deepslate_uranium_ore",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .strength(4.5F, 3.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.DEEPSLATE)
    );
    public static final DeferredBlock<Block> RAW_URANIUM_BLOCK = BLOCKS.registerSimpleBlock(
            "raw_uranium_block",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(5.0F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
    );
    public static final DeferredBlock<Block> URANIUM_BLOCK = BLOCKS.registerSimpleBlock(
            "uranium_block",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(5.0F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
    );
    /**
     * Lead ore and raw lead take hardness 50, the same as obsidian, so they are slow to mine.
     */
    public static final DeferredBlock<Block> DEEPSLATE_LEAD_ORE = BLOCKS.registerSimpleBlock(
            "deepslate_lead_ore",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .strength(50.0F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.DEEPSLATE)
    );
    public static final DeferredBlock<Block> RAW_LEAD_BLOCK = BLOCKS.registerSimpleBlock(
            "raw_lead_block",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(50.0F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
    );
    /**
     * Blast resistance 1200 matches obsidian, so explosions do not break lead blocks.
     */
    public static final DeferredBlock<Block> LEAD_BLOCK = BLOCKS.registerSimpleBlock(
            "lead_block",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(50.0F, 1200.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
    );
    /**
     * Light level follows PHASE: 0 gives 4, 1 gives 7, 2 gives 10, 3 gives 14, and any other value
     * falls back to 4.
     */
    public static final DeferredBlock<Block> ENRICHED_URANIUM_BLOCK = BLOCKS.register(
            "enriched_uranium_block",
            () -> new EnrichedUraniumBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(5.0F, 6.0F)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> switch (state.getValue(EnrichedUraniumBlock.PHASE)) {
                                case 1 -> 7;
                                case 2 -> 10;
                                case 3 -> 14;
                                default -> 4;
                            })
                            .sound(SoundType.METAL)
            )
    );
    /**
     * Waste gives a constant light level of 5, whatever its state.
     */
    public static final DeferredBlock<Block> NUCLEAR_WASTE = BLOCKS.register(
            "nuclear_waste",
            () -> new NuclearWasteBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GRAY)
                            .strength(3.0F, 3.0F)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> 5)
                            .sound(SoundType.GRAVEL)
            )
    );

    /**
     * The type is valid only for the enriched uranium block, and its supplier calls that block's
     * get(), so it depends on the block registry being filled first; build receives null, so no
     * data-fixer type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnrichedUraniumBlockEntity>> ENRICHED_URANIUM_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "enriched_uranium_block",
                    () -> BlockEntityType.Builder.of(
                            EnrichedUraniumBlockEntity::new,
                            ENRICHED_URANIUM_BLOCK.get()
                    ).build(null)
            );

    /**
     * Each simple block item takes the same registry name as its block.
     */
    public static final DeferredItem<BlockItem> DEEPSLATE_URANIUM_ORE_ITEM = ITEMS.registerSimpleBlockItem(
            "deepslate_uranium_ore",
            DEEPSLATE_URANIUM_ORE
    );
    public static final DeferredItem<BlockItem> RAW_URANIUM_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(
            "raw_uranium_block",
            RAW_URANIUM_BLOCK
    );
    public static final DeferredItem<BlockItem> URANIUM_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(
            "uranium_block",
            URANIUM_BLOCK
    );
    public static final DeferredItem<BlockItem> DEEPSLATE_LEAD_ORE_ITEM = ITEMS.registerSimpleBlockItem(
            "deepslate_lead_ore",
            DEEPSLATE_LEAD_ORE
    );
    public static final DeferredItem<BlockItem> RAW_LEAD_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(
            "raw_lead_block",
            RAW_LEAD_BLOCK
    );
    public static final DeferredItem<BlockItem> LEAD_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(
            "lead_block",
            LEAD_BLOCK
    );
    /**
     * The two radioactive blocks use RadioactiveBlockItem instead of a plain BlockItem, so their
     * items have their own behaviour in the inventory.
     */
    public static final DeferredItem<BlockItem> ENRICHED_URANIUM_BLOCK_ITEM = ITEMS.register(
            "enriched_uranium_block",
            () -> new RadioactiveBlockItem(ENRICHED_URANIUM_BLOCK.get(), new Item.Properties())
    );
    public static final DeferredItem<BlockItem> NUCLEAR_WASTE_ITEM = ITEMS.register(
            "nuclear_waste",
            () -> new RadioactiveBlockItem(NUCLEAR_WASTE.get(), new Item.Properties())
    );

    public static final DeferredItem<Item> RAW_URANIUM = ITEMS.registerSimpleItem(
            "raw_uranium",
            new Item.Properties()
    );
    public static final DeferredItem<Item> URANIUM_INGOT = ITEMS.registerSimpleItem(
            "uranium_ingot",
            new Item.Properties()
    );
    public static final DeferredItem<Item> URANIUM_NUGGET = ITEMS.registerSimpleItem(
            "uranium_nugget",
            new Item.Properties()
    );
    public static final DeferredItem<Item> RAW_LEAD = ITEMS.registerSimpleItem(
            "raw_lead",
            new Item.Properties()
    );
    public static final DeferredItem<Item> LEAD_INGOT = ITEMS.registerSimpleItem(
            "lead_ingot",
            new Item.Properties()
    );
    public static final DeferredItem<Item> LEAD_NUGGET = ITEMS.registerSimpleItem(
            "lead_nugget",
            new Item.Properties()
    );
    /**
     * Only the enriched ingot and nugget are RadioactiveItem instances; the plain uranium and lead
     * materials are simple items.
     */
    public static final DeferredItem<Item> ENRICHED_URANIUM_INGOT = ITEMS.register(
            "enriched_uranium_ingot",
            () -> new RadioactiveItem(new Item.Properties())
    );
    public static final DeferredItem<Item> ENRICHED_URANIUM_NUGGET = ITEMS.register(
            "enriched_uranium_nugget",
            () -> new RadioactiveItem(new Item.Properties())
    );
    /**
     * Stack size 1 keeps each counter its own stack, which matters because the counter checks
     * whether the exact stack instance is held.
     */
    public static final DeferredItem<Item> GEIGER_COUNTER = ITEMS.register(
            "geiger_counter",
            () -> new GeigerCounterItem(new Item.Properties().stacksTo(1))
    );

    /**
     * The tab is ordered after the building blocks tab, and its icon supplier is resolved lazily,
     * after items exist.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> NUCREATE_TAB =
            CREATIVE_MODE_TABS.register(
                    "nucreate_tab",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.nucreate"))
                            .withTabsBefore(CreativeModeTabs.BUILDING_BLOCKS)
                            .icon(() -> URANIUM_INGOT.get().getDefaultInstance())
                            .displayItems((parameters, output) -> {
                                // The tab lists items in the order of these calls.
                                output.accept(DEEPSLATE_URANIUM_ORE_ITEM.get());
                                output.accept(RAW_URANIUM.get());
                                output.accept(RAW_URANIUM_BLOCK_ITEM.get());
                                output.accept(URANIUM_INGOT.get());
                                output.accept(URANIUM_NUGGET.get());
                                output.accept(URANIUM_BLOCK_ITEM.get());
                                output.accept(DEEPSLATE_LEAD_ORE_ITEM.get());
                                output.accept(RAW_LEAD.get());
                                output.accept(RAW_LEAD_BLOCK_ITEM.get());
                                output.accept(LEAD_INGOT.get());
                                output.accept(LEAD_NUGGET.get());
                                output.accept(LEAD_BLOCK_ITEM.get());
                                output.accept(ENRICHED_URANIUM_NUGGET.get());
                                output.accept(ENRICHED_URANIUM_INGOT.get());
                                output.accept(ENRICHED_URANIUM_BLOCK_ITEM.get());
                                output.accept(NUCLEAR_WASTE_ITEM.get());
                                output.accept(GEIGER_COUNTER.get());
                            })
                            .build()
            );

    /**
     * NeoForge supplies the mod event bus and container; every register must be attached here,
     * before the registry events fire, or its entries are never created.
     */
    public NuCreate(IEventBus modEventBus, ModContainer modContainer) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);

        modEventBus.addListener(this::commonSetup);
        // These handlers go on the game event bus rather than the mod bus, and each is called for
        // the player tick event its method reference accepts.
        NeoForge.EVENT_BUS.addListener(RadiationProtection::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(NuclearBookIrradiation::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ContainerRadiation::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ColdSweatCompat::onPlayerTick);

        LOGGER.info("NuCreate loaded");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork moves the registration onto the main thread after parallel setup finishes.
        event.enqueueWork(() -> BoilerHeater.REGISTRY.register(ENRICHED_URANIUM_BLOCK.get(), (level, pos, state) -> {
            // Heat is -1 when the state lacks PHASE; otherwise phase 1 gives 1, phases 2 and 3
            // give 2, and phase 0 or any other value gives 0.
            if (!state.hasProperty(EnrichedUraniumBlock.PHASE)) {
                return -1.0F;
            }
            return switch (state.getValue(EnrichedUraniumBlock.PHASE)) {
                case 1 -> 1.0F;
                case 2, 3 -> 2.0F;
                default -> 0.0F;
            };
        }));
    }
}
