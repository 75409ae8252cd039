// Stand-in for Minecraft's LivingEntity: health, hurt (dies at 0), heal and worn equipment.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final String name;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health = getMaxHealth();
    private DamageSource lastDamageSource;

    public LivingEntity(Level level, String name, double x, double y, double z) {
        super(level, x, y, z, 1.8F);
        this.name = name;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    public void heal(float amount) {
        if (isAlive()) health = Math.min(getMaxHealth(), health + amount);
    }

    /** Logs the damage type's death message, from the lang files, when health reaches 0. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0.0F) return false;
        lastDamageSource = source;
        // Damage lands in full on every call; the game's armor, resistance and post-hit
        // invulnerability ticks play no part here.
        health = Math.max(0.0F, health - amount);
        if (health == 0.0F) {
            LogUtils.getLogger().info(Component.translatable("death.attack." + source.type().msgId(), name).getString());
        }
        return true;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }
}
