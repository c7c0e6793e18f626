// Stand-in for Minecraft's Animal: feeding puts it in love, two in love breed a baby (the breed goal's last step).
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;
    private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAnimalAttributes() { return Mob.createMobAttributes(); }

    public abstract boolean isFood(ItemStack stack);

    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Food is used up here even in creative mode, where Minecraft's item use leaves the stack
        // whole.
        if (isFood(stack) && getAge() == 0 && canFallInLove()) {
            stack.shrink(1);
            setInLove(player);
            return InteractionResult.SUCCESS_SERVER;
        }
        return super.mobInteract(player, hand);
    }

    public boolean canFallInLove() { return inLove <= 0; }
    public boolean isInLove() { return inLove > 0; }
    public void resetLove() { inLove = 0; }

    public void setInLove(Player player) {
        // Nothing counts this down in this stub, so love lasts until resetLove, whereas Minecraft
        // ticks it down every tick.
        inLove = 600;
        loveCause = player == null ? null : player.getUUID();
    }

    public ServerPlayer getLoveCause() {
        return loveCause == null || !(level() instanceof ServerLevel server) ? null : server.getServer().getPlayerList().getPlayer(loveCause);
    }

    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob baby = getBreedOffspring(level, partner);
        if (baby == null) return;
        baby.setBaby(true);
        baby.setPos(getX(), getY(), getZ());
        finalizeSpawnChildFromBreeding(level, partner, baby);
        level.addFreshEntity(baby);
    }

    public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, AgeableMob baby) {
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
    }
}
