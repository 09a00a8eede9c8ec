package com.norrilin.skills;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("skills")
public class SkillsMod {
    private static final Map<UUID, List<PendingItemBonus>> PENDING_ITEM_BONUSES = new HashMap<>();

    private static final DustParticleOptions RIFT_DUST = new DustParticleOptions(new Vector3f(0.95F, 0.45F, 0.08F), 1.15F);
    private static final DustParticleOptions WHITE_SLASH_DUST = new DustParticleOptions(new Vector3f(0.95F, 0.95F, 1.0F), 1.0F);
    private static final DustParticleOptions GREEN_DUST = new DustParticleOptions(new Vector3f(0.25F, 0.95F, 0.18F), 1.0F);
    private static final UUID CLASS_HEALTH_BALANCE_ID = UUID.fromString("5b846eaa-5e3f-4f50-bd30-b68c20a0c571");
    private static final UUID CLASS_ARMOR_BALANCE_ID = UUID.fromString("416139b9-f25f-45f5-9fdd-7f3d1ce4a899");
    private static final UUID CLASS_TOUGHNESS_BALANCE_ID = UUID.fromString("b97d0561-0fd2-4cc3-8e3a-6a1e6c0db9e7");
    private static final UUID CLASS_ATTACK_BALANCE_ID = UUID.fromString("ded1f3b9-97b3-42a0-b0bf-5a6aa7e1526e");

    private static final class PendingItemBonus {
        private final ResourceLocation itemId;
        private final int forgeExtra;
        private final int foodExtra;
        private int delayTicks = 1;
        private int attemptsLeft = 40;

        private PendingItemBonus(ItemStack stack, int forgeExtra, int foodExtra) {
            this.itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            this.forgeExtra = forgeExtra;
            this.foodExtra = foodExtra;
        }
    }


    private static void processPendingItemBonuses(ServerPlayer player) {
        List<PendingItemBonus> pendingBonuses = PENDING_ITEM_BONUSES.get(player.m_20148_());
        if (pendingBonuses == null || pendingBonuses.isEmpty()) {
            return;
        }

        Iterator<PendingItemBonus> iterator = pendingBonuses.iterator();
        while (iterator.hasNext()) {
            PendingItemBonus pending = iterator.next();
            if (pending.delayTicks > 0) {
                pending.delayTicks--;
                continue;
            }

            if (applyPendingItemBonus(player, pending) || --pending.attemptsLeft <= 0) {
                iterator.remove();
            }
        }

        if (pendingBonuses.isEmpty()) {
            PENDING_ITEM_BONUSES.remove(player.m_20148_());
        }
    }

    private static boolean applyPendingItemBonus(ServerPlayer player, PendingItemBonus pending) {
        if (applyPendingItemBonus(player, pending, player.m_150109_().f_35974_)) {
            return true;
        }
        if (applyPendingItemBonus(player, pending, player.m_150109_().f_35975_)) {
            return true;
        }
        if (applyPendingItemBonus(player, pending, player.m_150109_().f_35976_)) {
            return true;
        }

        ItemStack carried = player.f_36096_.m_142621_();
        return applyPendingItemBonusToStack(player, pending, carried);
    }

    private static boolean applyPendingItemBonus(ServerPlayer player, PendingItemBonus pending, Iterable<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (applyPendingItemBonusToStack(player, pending, stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean applyPendingItemBonusToStack(ServerPlayer player, PendingItemBonus pending, ItemStack stack) {
        if (stack.m_41619_() || !pending.itemId.equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()))) {
            return false;
        }
        if (pendingItemBonusSatisfied(stack, pending)) {
            return true;
        }

        boolean changed = applyItemBonuses(player, stack, pending.forgeExtra, pending.foodExtra, false);
        if (changed) {
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
        return changed || pendingItemBonusSatisfied(stack, pending);
    }

    private static boolean pendingItemBonusSatisfied(ItemStack stack, PendingItemBonus pending) {
        boolean forgeSatisfied = pending.forgeExtra <= 0 || ForgeDurabilityHelper.getExtraDurability(stack) >= pending.forgeExtra;
        boolean foodSatisfied = pending.foodExtra <= 0;
        CompoundTag tag = stack.m_41783_();
        if (!foodSatisfied && tag != null) {
            foodSatisfied = tag.m_128451_("SkillsFoodExtraNutrition") >= pending.foodExtra;
        }
        return forgeSatisfied && foodSatisfied;
    }

    private static void applyFinishedFoodBonus(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41614_()) {
            return;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }

        int extraNutrition = tag.m_128451_("SkillsFoodExtraNutrition");
        if (extraNutrition <= 0 && tag.m_128425_("SkillsFoodBonus", 6)) {
            double bonus = tag.m_128459_("SkillsFoodBonus");
            FoodProperties food = stack.getFoodProperties(player);
            if (bonus > 0.0 && food != null && food.m_38744_() > 0) {
                extraNutrition = Math.max(1, Mth.m_14165_(food.m_38744_() * bonus));
            }
        }
        if (extraNutrition <= 0) {
            return;
        }

        FoodProperties food = stack.getFoodProperties(player);
        if (food == null || food.m_38744_() <= 0) {
            return;
        }
        player.m_36324_().m_38707_(extraNutrition, food.m_38745_());
    }

    private static void applyLivingSoil(ServerPlayer player, BlockPos pos) {
        if (isTreeSkillUnlocked(player, 13)) {
            growNearbyCrops(player.m_284548_(), pos, 2, 1);
            spawnParticles(player.m_284548_(), GREEN_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.2, pos.m_123343_() + 0.5, 12, 0.45, 0.08, 0.45, 0.01);
        }
    }

    private static void spawnEarthRift(ServerPlayer player, LivingEntity primaryTarget) {
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_20182_().m_82520_(0.0, 0.12, 0.0);
        Vec3 forward = horizontalLook(player);
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        for (int step = 1; step <= 10; step++) {
            double forwardDistance = step * 0.62;
            double width = 0.28 + step * 0.18;
            Vec3 center = origin.m_82549_(forward.m_82490_(forwardDistance));
            spawnParticles(level, RIFT_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.05, 0.03, 0.05, 0.0);
            spawnParticles(level, ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.04, 0.02, 0.04, 0.0);
            Vec3 left = center.m_82549_(right.m_82490_(width));
            Vec3 side = center.m_82549_(right.m_82490_(-width));
            spawnParticles(level, RIFT_DUST, left.f_82479_, left.f_82480_, left.f_82481_, 1, 0.04, 0.02, 0.04, 0.0);
            spawnParticles(level, RIFT_DUST, side.f_82479_, side.f_82480_, side.f_82481_, 1, 0.04, 0.02, 0.04, 0.0);
        }

        // Hit living non-players inside a cone widening ahead of the player
        AABB area = new AABB(origin, origin).m_82377_(6.5, 2.0, 6.5);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, entity -> entity.m_6084_() && entity != player && !(entity instanceof Player))) {
            if (entity == primaryTarget) {
                continue;
            }
            Vec3 delta = entity.m_20182_().m_82546_(origin);
            double forwardDistance = delta.m_82526_(forward);
            if (forwardDistance <= 0.4 || forwardDistance > 6.5) {
                continue;
            }
            double sideDistance = Math.abs(delta.m_82526_(right));
            if (sideDistance <= 0.55 + forwardDistance * 0.34) {
                entity.m_6469_(player.m_269291_().m_269075_(player), 4.0F);
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false));
            }
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.35F, 1.8F);
    }

    private static void battleWhirlwind(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        Vec3 fromTarget = player.m_20182_().m_82546_(target.m_20182_());
        if (fromTarget.m_82556_() < 0.01) {
            fromTarget = horizontalLook(player).m_82490_(-1.0);
        }
        Vec3 landing = target.m_20182_().m_82549_(fromTarget.m_82541_().m_82490_(1.35));
        player.m_6021_(landing.f_82479_, target.m_20186_(), landing.f_82481_);
        player.f_19789_ = 0.0F;

        spawnParticles(level, WHITE_SLASH_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 34, 1.2, 0.65, 1.2, 0.04);
        spawnParticles(level, ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 4, 0.8, 0.25, 0.8, 0.0);

        List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(3.0), entity -> entity.m_6084_() && entity != player && !(entity instanceof Player));
        for (LivingEntity enemy : enemies) {
            enemy.m_6469_(player.m_269291_().m_269075_(player), enemy == target ? 5.0F : 3.0F);
        }
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 1.25F);
    }

    private static void spawnProjectileWake(ServerLevel level, Vec3 position, Vec3 motion) {
        Vec3 trail = motion.m_82556_() > 0.0001 ? motion.m_82541_().m_82490_(-0.55) : Vec3.f_82478_;
        for (int i = 0; i < 6; i++) {
            Vec3 point = position.m_82549_(trail.m_82490_(i));
            spawnParticles(level, WHITE_SLASH_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.08, 0.08, 0.08, 0.0);
        }
    }

    private static void pullNearbyItems(ServerPlayer player, double radius) {
        ServerLevel level = player.m_284548_();
        AABB area = player.m_20191_().m_82400_(radius);
        Vec3 center = player.m_20182_().m_82520_(0.0, 0.8, 0.0);
        for (ItemEntity item : level.m_6443_(ItemEntity.class, area, item -> item.m_6084_() && !item.m_32063_())) {
            Vec3 pull = center.m_82546_(item.m_20182_());
            double distance = Math.max(0.4, pull.m_82553_());
            item.m_20256_(item.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.12 / distance * radius)));
        }
    }

    private static void revealNearbyOres(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();
        int shown = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-5, -3, -5), origin.m_7918_(5, 3, 5))) {
            if (shown >= 14) {
                return;
            }
            if (level.m_8055_(pos).m_204336_(Tags.Blocks.ORES)) {
                spawnParticles(level, RIFT_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.55, pos.m_123343_() + 0.5, 2, 0.18, 0.18, 0.18, 0.0);
                shown++;
            }
        }
    }

    private static void revealNearbyLogs(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();
        int shown = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-6, -2, -6), origin.m_7918_(6, 4, 6))) {
            if (shown >= 18) {
                return;
            }
            if (level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                spawnParticles(level, GREEN_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.55, pos.m_123343_() + 0.5, 2, 0.2, 0.2, 0.2, 0.0);
                shown++;
            }
        }
    }

    private static void cutNearbyLogs(ServerLevel level, ServerPlayer player, BlockPos origin, int limit) {
        int broken = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-1, 0, -1), origin.m_7918_(1, 5, 1))) {
            if (broken >= limit) {
                return;
            }
            if (pos.equals(origin) || !level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                continue;
            }
            level.m_46953_(pos, true, player);
            spawnParticles(level, GREEN_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 4, 0.25, 0.25, 0.25, 0.01);
            broken++;
        }
    }

    private static void growNearbyCrops(ServerLevel level, BlockPos origin, int radius, int limit) {
        int grown = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -1, -radius), origin.m_7918_(radius, 1, radius))) {
            if (grown >= limit) {
                return;
            }
            BlockState state = level.m_8055_(pos);
            if ((Object) state.m_60734_() instanceof CropBlock crop && !crop.m_52307_(state) && level.f_46441_.m_188501_() < 0.45F) {
                level.m_7731_(pos, crop.m_52289_(Math.min(crop.m_7419_(), crop.m_52305_(state) + 1)), 2);
                spawnParticles(level, GREEN_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, 4, 0.25, 0.1, 0.25, 0.01);
                grown++;
            }
        }
    }

    private static boolean nearNaturalBlock(ServerPlayer player, int radius) {
        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -1, -radius), origin.m_7918_(radius, 2, radius))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13106_) || (Object) state.m_60734_() instanceof LeavesBlock || (Object) state.m_60734_() instanceof CropBlock) {
                return true;
            }
        }
        return false;
    }

    private static int equippedArmorPieces(ServerPlayer player) {
        int pieces = 0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            if (!player.m_6844_(slot).m_41619_()) {
                pieces++;
            }
        }
        return pieces;
    }

    private static boolean isMeleeWeapon(ItemStack stack) {
        return isSword(stack) || isAxe(stack) || looksLikeWeapon(stack) || attackDamage(stack) >= 3.0;
    }

    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontal.m_82556_() < 0.0001) {
            float yaw = player.m_146908_() * ((float) Math.PI / 180.0F);
            horizontal = new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
        }
        return horizontal.m_82541_();
    }

    private static boolean canUseTreeCooldown(ServerPlayer player, String key, int cooldownTicks) {
        CompoundTag tag = skillsTag(player);
        String cooldownKey = "last_tree_" + key;
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_(cooldownKey) + cooldownTicks > now) {
            return false;
        }
        tag.m_128356_(cooldownKey, now);
        return true;
    }

    private static void spawnParticles(ServerLevel level, ParticleOptions particle, double x, double y, double z, int count, double xSpread, double ySpread, double zSpread, double speed) {
        level.m_8767_(particle, x, y, z, count, xSpread, ySpread, zSpread, speed);
    }

    private static void applyClassBalance(ServerPlayer player) {
        ClassBalance balance = classBalanceFor(player);
        setTransientModifier(player, Attributes.f_22276_, CLASS_HEALTH_BALANCE_ID, "Skills early class health balance", balance.maxHealth());
        setTransientModifier(player, Attributes.f_22284_, CLASS_ARMOR_BALANCE_ID, "Skills early class armor balance", balance.armor());
        setTransientModifier(player, Attributes.f_22285_, CLASS_TOUGHNESS_BALANCE_ID, "Skills early class toughness balance", balance.armorToughness());
        setTransientModifier(player, Attributes.f_22281_, CLASS_ATTACK_BALANCE_ID, "Skills early class attack balance", balance.attackDamage());
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    private static ClassBalance classBalanceFor(ServerPlayer player) {
        int growthLevel = Math.max(getLevel(player, Skill.COMBAT), getLevel(player, Skill.DEFENSE));
        // Penalty fades out linearly until level 35
        double earlyFactor = Math.max(0.0, 1.0 - (Math.min(35, growthLevel) / 35.0));
        if (earlyFactor <= 0.0) {
            return ClassBalance.NONE;
        }
        if (hasAdvancement(player, "dungeons_and_combat:the_titan")) {
            return new ClassBalance(-4.0 * earlyFactor, -1.0 * earlyFactor, -1.0 * earlyFactor, 0.0);
        }
        if (hasAdvancement(player, "dungeons_and_combat:the_forgotten_knight")) {
            return new ClassBalance(-2.0 * earlyFactor, -0.5 * earlyFactor, -0.5 * earlyFactor, 0.0);
        }
        if (hasAdvancement(player, "dungeons_and_combat:the_oni_slayer")) {
            return new ClassBalance(0.0, 0.0, 0.0, -0.25 * earlyFactor);
        }
        return ClassBalance.NONE;
    }

    private static boolean hasAdvancement(ServerPlayer player, String id) {
        net.minecraft.advancements.Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static void setTransientModifier(LivingEntity entity, net.minecraft.world.entity.ai.attributes.Attribute attribute, UUID uuid, String name, double amount) {
        setTransientModifier(entity, attribute, uuid, name, amount, AttributeModifier.Operation.ADDITION);
    }

    private static void setTransientModifier(LivingEntity entity, net.minecraft.world.entity.ai.attributes.Attribute attribute, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        if (instance.m_22111_(uuid) != null) {
            instance.m_22120_(uuid);
        }
        if (Math.abs(amount) >= 0.01) {
            instance.m_22118_(new AttributeModifier(uuid, name, amount, operation));
        }
    }

    private enum Skill {
        COMBAT("combat", "Combat"),
        ARCHERY("archery", "Archery"),
        MINING("mining", "Mining"),
        WOODCUTTING("woodcutting", "Woodcutting"),
        FARMING("farming", "Farming"),
        DEFENSE("defense", "Defense");

        private final String id;
        private final String name;

        Skill(String id, String name) {
            this.id = id;
            this.name = name;
        }

        private String levelKey() {
            return id + "_level";
        }

        private String xpKey() {
            return id + "_xp";
        }

        private String translationKey() {
            return "skill.skills." + id;
        }
    }

    private record ClassBalance(double maxHealth, double armor, double armorToughness, double attackDamage) {
        private static final ClassBalance NONE = new ClassBalance(0.0, 0.0, 0.0, 0.0);
    }
}
