// Stand-in for Minecraft's Player (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu() { };
    public int f_36079_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22268_(Attributes.f_22286_, 0.0D);
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    @Override
    protected float m_20192_() {
        return 1.62F;
    }

    // Creative-style invulnerability refuses all damage.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return !abilities.f_35934_ && super.m_6469_(source, amount);
    }

    // A dead player stays in the level until it respawns.
    @Override
    public void m_6667_(DamageSource source) {
    }

    // Equipment lives in the inventory: the selected hotbar slot, the offhand slot and the armor list.
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35974_.get(inventory.f_35977_);
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    // Experience points add to the player's total experience, which never goes below 0.
    public void m_6756_(int points) {
        f_36079_ = Math.max(0, f_36079_ + points);
    }

    // Ammunition for a bow or crossbow: arrows held in a hand first, then from the inventory.
    public ItemStack m_6298_(ItemStack weapon) {
        if (!(weapon.m_41720_() instanceof ProjectileWeaponItem)) {
            return ItemStack.f_41583_;
        }
        for (ItemStack stack : new ItemStack[]{m_21206_(), m_21205_()}) {
            if (isArrow(stack)) {
                return stack;
            }
        }
        for (ItemStack stack : inventory.f_35974_) {
            if (isArrow(stack)) {
                return stack;
            }
        }
        return abilities.f_35937_ ? new ItemStack(Items.f_42412_) : ItemStack.f_41583_;
    }

    private static boolean isArrow(ItemStack stack) {
        return stack.m_150930_(Items.f_42412_) || stack.m_150930_(Items.f_42737_) || stack.m_150930_(Items.f_42738_);
    }

    // Throws the stack from the eyes along the look direction; it can be picked up after 40 ticks.
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.m_32010_(40);
        item.m_20256_(m_20154_().m_82490_(0.3D));
        m_9236_().m_7967_(item);
        return item;
    }

    // The client player's skin: no skins are downloaded, so the default one for the id.
    public ResourceLocation m_108560_() {
        return DefaultPlayerSkin.m_118627_(m_20148_());
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    // Sounds heard only by this player: nothing plays here.
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
