// Stand-in for Minecraft's ItemStack (the game is not served here): only the members this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

// Damage is kept in the tag under "Damage", as the game does. The stand-in does not weave the mod's
// ItemStackMixin, so m_41776_ answers the item's own durability.
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    // Reads what m_41739_ wrote; an unknown id gives the empty stack.
    public static ItemStack m_41712_(CompoundTag saved) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        if (item == null || item == Items.f_41852_) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128425_("tag", 10)) {
            stack.tag = saved.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int in this stub, where the game writes a byte.
        out.m_128405_("Count", count);
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public boolean m_204117_(TagKey<Item> key) {
        return key.contains(m_41720_());
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int value) {
        count = value;
    }

    public void m_41769_(int amount) {
        count += amount;
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    public int m_41741_() {
        return m_41720_().maxStackSize;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public boolean m_41763_() {
        return !m_41619_() && item.maxDamage > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    public int m_41776_() {
        return m_41720_().maxDamage;
    }

    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    // Wears the stack by amount (not for creative players); a worn-out stack breaks: onBroken runs and one item is used up.
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Unbreaking is ignored in this stub, and stacks also wear on the client, while in the
        // game Unbreaking can skip wear and only the server wears stacks.
        if (!m_41763_() || entity instanceof Player player && player.m_150110_().f_35937_) {
            return;
        }
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return m_41720_().modifiers(slot);
    }

    public boolean m_41614_() {
        return m_41720_().food != null;
    }

    /**
     * The entity is ignored in this stub, while Forge asks the item, which may answer differently
     * by entity.
     */
    public FoodProperties getFoodProperties(LivingEntity entity) {
        return m_41720_().food;
    }

    public Component m_41786_() {
        // Always the item's translated name in this stub, while the game first shows a custom name
        // kept under display.Name.
        return Component.m_237115_(m_41720_().descriptionId());
    }

    // The enchantment glint: shown when the stack carries enchantments.
    public boolean m_41790_() {
        return tag != null && !tag.m_128469_("Enchantments").m_128431_().isEmpty();
    }
}
