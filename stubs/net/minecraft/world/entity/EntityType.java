// Stand-in for Minecraft's EntityType (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Marker> f_147036_ = new EntityType<>(Marker::new, MobCategory.MISC, 0.0F, 0.0F, "minecraft:marker");
    // The vanilla types the stand-in's own entities need (the mod does not name these).
    public static final EntityType<Player> PLAYER = new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F, "minecraft:player");
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, "minecraft:item");
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>(ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F, "minecraft:experience_orb");
    public static final EntityType<Arrow> ARROW = new EntityType<>(Arrow::new, MobCategory.MISC, 0.5F, 0.5F, "minecraft:arrow");
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>(ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F, "minecraft:armor_stand");

    static {
        for (EntityType<?> type : java.util.List.of(f_147036_, PLAYER, ITEM, EXPERIENCE_ORB, ARROW, ARMOR_STAND)) {
            net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.register(type.id, type);
        }
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final String id;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        // Network tracking settings: nothing is tracked here.
        public Builder<T> m_20702_(int range) {
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            return this;
        }

        /**
         * The id is kept as the type's own id, whereas Minecraft's build uses it only to look up
         * data-fixer types and takes the id from registration.
         */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, width, height, id);
        }
    }
}
