/*
 * Measures radiation protection by placing armoured mobs around one enriched uranium block and
 * comparing health, armour damage and backtank air after a fixed number of ticks. RadEater armour
 * is pre-damaged so its repair shows as a falling damage value. Create's diving gear is tested
 * with and without air. Radioactive armour is checked both as protection and as a source that
 * hurts others and registers on a Geiger counter. The last test gives the level a data source
 * without enchantment files, to see armour fail and books vanish.
 */
package com.welnorex.nucreate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

/** Armour that keeps radiation out, the Radioactive aura, and worlds whose data lacks the enchantments. */
class ProtectionTest {
    /** Create's netherite diving set with vanilla netherite leggings, the backtank holding the air given. */
    private static ItemStack diveGear(LivingEntity entity, int air) {
        // The backtank stack is returned so a test can read its air afterwards.
        entity.setItemSlot(EquipmentSlot.HEAD, new ItemStack(AllItems.NETHERITE_DIVING_HELMET));
        ItemStack backtank = new ItemStack(AllItems.NETHERITE_BACKTANK);
        backtank.set(AllDataComponents.BACKTANK_AIR, air);
        entity.setItemSlot(EquipmentSlot.CHEST, backtank);
        entity.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.NETHERITE_LEGGINGS));
        entity.setItemSlot(EquipmentSlot.FEET, new ItemStack(AllItems.NETHERITE_DIVING_BOOTS));
        return backtank;
    }

    private static void enchantWorn(ServerLevel level, LivingEntity entity, ResourceKey<Enchantment> key, int enchantmentLevel) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // Enchants what is already worn, then sets each piece to 10 damage so any repair shows
            // as a lower value.
            entity.getItemBySlot(slot).enchant(Host.enchantment(level, key), enchantmentLevel);
            entity.getItemBySlot(slot).setDamageValue(10);
        }
    }

    private static void hurtBy(LivingEntity entity, float amount) {
        // A generic damage type built on the spot, used only to lower health before the ticks run.
        entity.hurt(new DamageSource(Holder.direct(new DamageType("generic"))), amount);
    }

    @Test
    void fullSetsAndAiredDivingGearKeepRadiationOut() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        Host.set(level, pos, NuCreate.ENRICHED_URANIUM_BLOCK.get());
        LivingEntity radEater = Host.mob(level, pos.offset(3, 0, 0));
        LivingEntity radioactive = Host.mob(level, pos.offset(-3, 0, 0));
        LivingEntity diver = Host.mob(level, pos.offset(0, 0, 3));
        LivingEntity dryDiver = Host.mob(level, pos.offset(0, 0, -3));
        Host.wear(level, radEater, RadiationProtection.RADEATER, 3);
        // The helmet starts at 10 damage and the mob at 15 health, so both repair and healing can
        // be seen.
        radEater.getItemBySlot(EquipmentSlot.HEAD).setDamageValue(10);
        hurtBy(radEater, 5.0F);
        Host.wear(level, radioactive, RadiationProtection.RADIOACTIVE, 1);
        ItemStack backtank = diveGear(diver, 5);
        diveGear(dryDiver, 0);
        Host.tick(level, 60);
        // After 60 ticks, RadEater III has healed 0.5 health and repaired the helmet from 10
        // damage to 8.
        assertEquals(15.5F, radEater.getHealth());
        assertEquals(8, radEater.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
        // A direct call on a separate level repairs a further 2, from 8 to 6.
        RadiationProtection.protectFromRadiation(Host.level(), radEater);
        assertEquals(6, radEater.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
        assertEquals(20.0F, radioactive.getHealth());
        assertEquals(20.0F, diver.getHealth());
        // The diver with air is untouched and the tank drops from 5 to 4, while the diver with an
        // empty tank loses 1 health.
        assertEquals(4, backtank.get(AllDataComponents.BACKTANK_AIR));
        assertEquals(19.0F, dryDiver.getHealth());
    }

    @Test
    void radEaterComesBeforeRadioactiveAndDivingAir() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        Host.set(level, pos, NuCreate.ENRICHED_URANIUM_BLOCK.get());
        LivingEntity radEaterDiver = Host.mob(level, pos.offset(3, 0, 0));
        LivingEntity radioactiveDiver = Host.mob(level, pos.offset(-3, 0, 0));
        ItemStack firstTank = diveGear(radEaterDiver, 5);
        ItemStack secondTank = diveGear(radioactiveDiver, 5);
        enchantWorn(level, radEaterDiver, RadiationProtection.RADEATER, 2);
        enchantWorn(level, radEaterDiver, RadiationProtection.RADIOACTIVE, 3);
        enchantWorn(level, radioactiveDiver, RadiationProtection.RADIOACTIVE, 1);
        Host.tick(level, 60);
        // With RadEater II and Radioactive III on the same gear, the boots go from 10 damage to 9
        // and no air is used, so RadEater acts first. Level II repairs 1 point, where level III
        // repaired 2 in the test above.
        assertEquals(9, radEaterDiver.getItemBySlot(EquipmentSlot.FEET).getDamageValue());
        assertEquals(5, firstTank.get(AllDataComponents.BACKTANK_AIR));
        assertEquals(10, radioactiveDiver.getItemBySlot(EquipmentSlot.FEET).getDamageValue());
        assertEquals(5, secondTank.get(AllDataComponents.BACKTANK_AIR));
        assertEquals(20.0F, radioactiveDiver.getHealth());
    }

    @Test
    void radioactiveSetsOfLevelTwoHurtOthersEveryTwentyTicksAndReadOnCounters() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        // The wearer is a survival player at the corner; the victim and the creative listener each
        // stand 5 blocks away.
        Host.wear(level, Host.player(level, pos), RadiationProtection.RADIOACTIVE, 2);
        LivingEntity victim = Host.mob(level, pos.offset(5, 0, 0));
        Player listener = Host.player(level, pos.offset(0, 0, 5));
        listener.setGameMode(GameType.CREATIVE);
        ItemStack counter = new ItemStack(NuCreate.GEIGER_COUNTER.get());
        listener.getInventory().items.set(0, counter);
        Host.tick(level, 20);
        // After 20 ticks the victim has lost 4 and the counter reads 1; one more tick takes
        // another 4.
        assertEquals(16.0F, victim.getHealth());
        assertEquals(1, counter.get(DataComponents.CUSTOM_MODEL_DATA).value());
        Host.tick(level, 1);
        assertEquals(12.0F, victim.getHealth());

        BlockPos other = Host.corner();
        Player weak = Host.player(level, other);
        // Radioactive III goes on all four pieces and the boots are then enchanted again at level
        // I. The bystander 5 blocks off must stay at full health for 20 ticks.
        Host.wear(level, weak, RadiationProtection.RADIOACTIVE, 3);
        weak.getItemBySlot(EquipmentSlot.FEET).enchant(Host.enchantment(level, RadiationProtection.RADIOACTIVE), 1);
        LivingEntity bystander = Host.mob(level, other.offset(5, 0, 0));
        Host.tick(level, 20);
        assertEquals(20.0F, bystander.getHealth());
    }

    @Test
    void withoutTheEnchantmentsInTheWorldsDataNoArmourProtectsAndBooksAreDestroyed() {
        ClassLoader withoutEnchantments = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public URL getResource(String name) {
                // Hides every resource whose name contains /enchantment/, so the level built from
                // this loader lacks those enchantments.
                return name.contains("/enchantment/") ? null : super.getResource(name);
            }
        };
        ServerLevel level = Host.level(withoutEnchantments);
        BlockPos pos = Host.corner();
        for (int x = 0; x < 2; x++)
            for (int z = 0; z < 2; z++) level.setBlock(pos.offset(x, 0, z), Host.uranium(3), 3);
        LivingEntity wearer = Host.mob(level, pos.offset(0, 0, 6));
        // The armour and the book are enchanted through a normal level, because Host.enchantment
        // throws where the key is missing.
        Host.wear(Host.level(), wearer, RadiationProtection.RADEATER, 4);
        ItemEntity book = new ItemEntity(level, pos.getX() + 3.5D, pos.getY(), pos.getZ() + 0.5D,
                EnchantedBookItem.createForEnchantment(new EnchantmentInstance(Host.enchantment(Host.level(), RadiationProtection.RADEATER), 1)));
        level.addFreshEntity(book);
        Host.tick(level, 5);
        // Four phase-3 blocks kill the wearer 6 blocks away within 5 ticks, and the RadEater IV
        // armour gives no protection.
        assertEquals(0.0F, wearer.getHealth());
        Host.tick(level, 95);
        // By tick 100 the book is removed and no live item remains within 10 blocks, so it was
        // destroyed rather than converted.
        assertTrue(book.isRemoved());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(10), ItemEntity::isAlive).isEmpty());
    }
}
