// Stand-in for Minecraft's Player: an inventory whose selected slot and offhand are its hands, and
// a game mode.
package net.minecraft.world.entity.player;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private GameType gameMode = GameType.SURVIVAL;

    public Player(Level level, String name, double x, double y, double z) {
        super(level, name, x, y, z);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** Creative and spectator players take no damage that the game does not force through. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !isCreative() && !isSpectator() && super.hurt(source, amount);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> super.getItemBySlot(slot);
        };
    }
}
