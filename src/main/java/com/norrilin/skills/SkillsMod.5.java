package com.norrilin.skills;

import com.norrilin.skills.core.SkillManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("skills")
public class SkillsMod {
    private static final UUID TREE_SPEED_STAT_ID = UUID.fromString("1251a642-0f70-46e7-a63c-b6cb9950cc59");
    private static final UUID TREE_LUCK_STAT_ID = UUID.fromString("03024cb4-ae70-4033-9c96-87af5845c321");
    private static final Map<UUID, List<PendingItemBonus>> PENDING_ITEM_BONUSES = new HashMap<>();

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

    private record BottleLootChoice(RegistryObject<Item> item, float chance) {}

    private static void applyTreeTickEffects(ServerPlayer player) {
        setTransientModifier(player, Attributes.f_22279_, TREE_SPEED_STAT_ID,
                "Skills tree speed stat", treeStatBonus(player, 0), AttributeModifier.Operation.MULTIPLY_TOTAL);
        setTransientModifier(player, Attributes.f_22286_, TREE_LUCK_STAT_ID,
                "Skills tree luck stat", treeStatBonus(player, 3), AttributeModifier.Operation.ADDITION);
        applyLightStep(player);
        tickDangerInstinct(player);
        tickCombatFrenzy(player);
        tickBerserk(player);
    }

    // Each kill inside the chain window grants short buffs; the third kill ends the chain and starts a cooldown.
    private static void applyCombatFrenzyKill(ServerPlayer player) {
        if (!isTreeSkillUnlocked(player, 93)) {
            return;
        }
        CompoundTag tag = skillsTag(player);
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_("tree_combat_frenzy_cooldown") > now) {
            return;
        }
        int kills = tag.m_128454_("tree_combat_frenzy_window") >= now ? tag.m_128451_("tree_combat_frenzy_kills") : 0;
        kills++;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 0, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0, false, true));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.28F, 1.45F);
        if (kills >= 3) {
            clearCombatFrenzyChain(tag);
            tag.m_128356_("tree_combat_frenzy_cooldown", now + 30L * 20L);
        } else {
            tag.m_128405_("tree_combat_frenzy_kills", kills);
            tag.m_128356_("tree_combat_frenzy_window", now + 3L * 20L);
        }
    }

    // An expired, unfinished chain also puts the skill on cooldown.
    private static void tickCombatFrenzy(ServerPlayer player) {
        if (!isTreeSkillUnlocked(player, 93) || player.f_19797_ % 10 != 0) {
            return;
        }
        CompoundTag tag = skillsTag(player);
        long windowUntil = tag.m_128454_("tree_combat_frenzy_window");
        if (tag.m_128451_("tree_combat_frenzy_kills") > 0
                && windowUntil > 0
                && windowUntil < player.m_9236_().m_46467_()) {
            clearCombatFrenzyChain(tag);
            tag.m_128356_("tree_combat_frenzy_cooldown", player.m_9236_().m_46467_() + 30L * 20L);
        }
    }

    private static void clearCombatFrenzyChain(CompoundTag tag) {
        tag.m_128473_("tree_combat_frenzy_kills");
        tag.m_128473_("tree_combat_frenzy_window");
    }

    private static void tickBerserk(ServerPlayer player) {
        if (player.f_19797_ % 20 != 0 || !isBerserkActive(player)) {
            return;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, true));
    }

    private static boolean isBerserkActive(Player player) {
        return hasTreeSkill(player, 99)
                && player.m_6084_()
                && player.m_21223_() < player.m_21233_() * 0.4F;
    }

    private static boolean isStandingStillForIronEndurance(ServerPlayer player) {
        Vec3 motion = player.m_20184_();
        return player.m_20096_()
                && !player.m_20069_()
                && !player.m_150110_().f_35935_
                && !player.m_21255_()
                && player.f_19789_ <= 0.0F
                && Math.abs(motion.f_82479_) < 0.02
                && Math.abs(motion.f_82481_) < 0.02
                && motion.f_82480_ > -0.08;
    }

    // Raises the step height while the skill applies and restores the saved value once it no longer does.
    private static void applyLightStep(Player player) {
        CompoundTag tag = skillsTag(player);
        boolean enabled = hasTreeSkill(player, 79) && canUseLightStepNow(player);
        if (enabled) {
            if (!tag.m_128471_("tree_light_step_applied")) {
                tag.m_128379_("tree_light_step_applied", true);
                tag.m_128350_("tree_light_step_previous", player.m_274421_());
            }
            if (player.m_274421_() < 1.1F) {
                player.m_274367_(1.1F);
            }
            return;
        }
        if (tag.m_128471_("tree_light_step_applied")) {
            float previous = tag.m_128425_("tree_light_step_previous", 5)
                    ? tag.m_128457_("tree_light_step_previous")
                    : 0.6F;
            if (player.m_274421_() <= 1.11F) {
                player.m_274367_(previous);
            }
            tag.m_128473_("tree_light_step_applied");
            tag.m_128473_("tree_light_step_previous");
        }
    }

    private static boolean canUseLightStepNow(Player player) {
        return !player.m_6144_()
                && !player.m_20069_()
                && !player.m_150110_().f_35935_
                && !player.m_21255_();
    }

    private static boolean hasOneBlockStepAhead(ServerPlayer player, Vec3 motion) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = new Vec3(motion.f_82479_, 0.0, motion.f_82481_);
        if (forward.m_82556_() < 0.0001) {
            forward = horizontalLook(player);
        } else {
            forward = forward.m_82541_();
        }
        double reach = player.m_20205_() * 0.5 + 0.28;
        for (double distance : new double[] {reach, reach + 0.35}) {
            BlockPos stepPos = BlockPos.m_274561_(
                    player.m_20185_() + forward.f_82479_ * distance,
                    player.m_20186_() + 0.05,
                    player.m_20189_() + forward.f_82481_ * distance);
            if (hasBlockCollision(level, stepPos)
                    && isBlockFree(level, stepPos.m_7494_())
                    && isBlockFree(level, stepPos.m_6630_(2))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasBlockCollision(ServerLevel level, BlockPos pos) {
        var state = level.m_8055_(pos);
        return !state.m_60812_(level, pos).m_83281_();
    }

    private static boolean isBlockFree(ServerLevel level, BlockPos pos) {
        var state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_() && state.m_60819_().m_76178_();
    }

    private static int agilityCatLandingLevel(Player player) {
        int level = 0;
        if (hasTreeSkill(player, 80)) {
            level++;
        }
        if (hasTreeSkill(player, 81)) {
            level++;
        }
        if (hasTreeSkill(player, 82)) {
            level++;
        }
        if (hasTreeSkill(player, 83)) {
            level++;
        }
        return level;
    }

    private static int agilityDangerInstinctLevel(Player player) {
        int level = 0;
        if (hasTreeSkill(player, 84)) {
            level++;
        }
        if (hasTreeSkill(player, 85)) {
            level++;
        }
        if (hasTreeSkill(player, 86)) {
            level++;
        }
        if (hasTreeSkill(player, 87)) {
            level++;
        }
        if (hasTreeSkill(player, 88)) {
            level++;
        }
        return level;
    }

    // Pushes nearby hostile mobs away from the landing spot; radius and strength grow with the fall distance.
    private static void catLandingShockwave(ServerPlayer player, float fallDistance) {
        ServerLevel level = player.m_284548_();
        double radius = Math.min(5.0, 3.5 + fallDistance * 0.18);
        Vec3 origin = player.m_20182_();
        AABB area = new AABB(origin, origin).m_82377_(radius, 1.6, radius);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area,
                entity -> entity.m_6084_() && isHostileCloneTarget(entity))) {
            Vec3 delta = entity.m_20182_().m_82546_(origin);
            Vec3 push = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            push = push.m_82556_() < 0.0001 ? horizontalLook(player) : push.m_82541_();
            double strength = 0.55 + Math.min(0.25, fallDistance * 0.02);
            entity.m_5997_(push.f_82479_ * strength, 0.18, push.f_82481_ * strength);
            entity.f_19864_ = true;
        }
        spawnParticles(level, ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                24, radius * 0.25, 0.08, radius * 0.25, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.45F, 0.75F);
    }

    private static void tickDangerInstinct(ServerPlayer player) {
        int level = agilityDangerInstinctLevel(player);
        if (level <= 0 || player.f_19797_ % 10 != 0) {
            return;
        }
        double radius = level >= 2 ? 6.0 : 4.0;
        AABB area = player.m_20191_().m_82377_(radius, 2.0, radius);
        boolean threatBehind = player.m_284548_().m_6443_(LivingEntity.class, area,
                        entity -> entity.m_6084_() && isHostileCloneTarget(entity) && isBehindPlayer(player, entity))
                .stream()
                .findFirst()
                .isPresent();
        if (!threatBehind) {
            return;
        }
        CompoundTag tag = skillsTag(player);
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_("tree_danger_instinct_warn_cooldown") > now) {
            return;
        }
        tag.m_128356_("tree_danger_instinct_warn_cooldown", now + 30L * 20L);
        player.m_5661_(tc("message.skills.danger_instinct.warning").m_130940_(ChatFormatting.RED), true);
        player.m_6330_(SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, 0.32F, 1.9F);
    }

    private static float applyDangerInstinctDamage(LivingDamageEvent event, ServerPlayer player, float amount) {
        int level = agilityDangerInstinctLevel(player);
        if (level < 3 || !(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return amount;
        }
        if (!isHostileCloneTarget(attacker) || !isBehindPlayer(player, attacker)) {
            return amount;
        }
        CompoundTag tag = skillsTag(player);
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_("tree_danger_instinct_hit_cooldown") > now) {
            return amount;
        }
        tag.m_128356_("tree_danger_instinct_hit_cooldown", now + 8L * 20L);
        player.m_5661_(tc("message.skills.danger_instinct.warning").m_130940_(ChatFormatting.RED), true);
        if (level >= 4) {
            addDangerInstinctSpeed(player);
        }
        return amount * (level >= 5 ? 0.45F : 0.75F);
    }

    private static void addDangerInstinctSpeed(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 50, 0, false, true));
    }

    private static boolean isBehindPlayer(ServerPlayer player, LivingEntity entity) {
        Vec3 toEntity = entity.m_20182_().m_82546_(player.m_20182_());
        Vec3 horizontal = new Vec3(toEntity.f_82479_, 0.0, toEntity.f_82481_);
        if (horizontal.m_82556_() < 0.0001) {
            return false;
        }
        Vec3 look = horizontalLook(player);
        return look.m_82526_(horizontal.m_82541_()) < -0.35;
    }

    private static void applyMiningBreakTreeEffects(ServerPlayer player, BlockPos pos, BlockState state, boolean ore) {
        if (ore && isTreeSkillUnlocked(player, 6)) {
            SkillManager.revealOreSense(player, pos, state);
        }
        if (isTreeSkillUnlocked(player, 7)
                && ore
                && canUseTreeCooldown(player, "miner_strike_xp", 20)) {
            player.m_6756_(1);
        }
    }

    private static float deepMinerSpeedMultiplier(int y) {
        if (y > 0) {
            return 1.0F;
        }
        if (y >= -31) {
            return 1.10F;
        }
        if (y >= -50) {
            return 1.15F;
        }
        return 1.20F;
    }

    // One roll per broken stone-like block; the thresholds are cumulative chances for each reward.
    private static void tryHiddenDeposits(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!isTreeSkillUnlocked(player, 97) || player.m_150110_().f_35937_ || !isHiddenDepositBaseBlock(state)) {
            return;
        }
        ItemStack held = player.m_21205_();
        if (!isPickaxe(held) || EnchantmentHelper.m_44843_(Enchantments.f_44985_, held) > 0) {
            return;
        }
        double roll = player.m_217043_().m_188500_();
        if (roll < 0.0015) {
            Block.m_49840_(player.m_284548_(), pos, new ItemStack(Items.f_42415_));
        } else if (roll < 0.0095) {
            Block.m_49840_(player.m_284548_(), pos, new ItemStack(Items.f_151053_));
        } else if (roll < 0.0245) {
            Block.m_49840_(player.m_284548_(), pos, new ItemStack(Items.f_42534_));
        } else if (roll < 0.0495) {
            Block.m_49840_(player.m_284548_(), pos, new ItemStack(Items.f_151050_));
        } else if (roll < 0.0895) {
            dropHiddenDepositXp(player.m_284548_(), pos, 3);
        } else if (roll < 0.2095) {
            dropHiddenDepositXp(player.m_284548_(), pos, 1);
        }
    }

    private static boolean isHiddenDepositBaseBlock(BlockState state) {
        Block block = state.m_60734_();
        return block == Blocks.f_50069_
                || block == Blocks.f_152550_
                || block == Blocks.f_152496_
                || block == Blocks.f_50122_
                || block == Blocks.f_50228_
                || block == Blocks.f_50334_;
    }

    private static void dropHiddenDepositXp(ServerLevel level, BlockPos pos, int amount) {
        level.m_7967_(new ExperienceOrb(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                amount));
    }

    private static void giveShaftMasterArrowBonus(ServerPlayer player, ItemStack crafted) {
        if (!isTreeSkillUnlocked(player, 98) || !crafted.m_150930_(Items.f_42412_)) {
            return;
        }
        ItemStack bonus = new ItemStack(Items.f_42412_, 2);
        if (!player.m_150109_().m_36054_(bonus)) {
            player.m_36176_(bonus, false);
        }
    }

    private static void applyWoodcuttingBreakTreeEffects(ServerPlayer player, BlockPos pos, BlockState state) {
    }

    private static void applyFarmingHarvestTreeEffects(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!isTreeSkillUnlocked(player, 12)) {
            return;
        }
        if (player.m_217043_().m_188501_() < 0.35F) {
            Item extra = state.m_60734_().m_5456_();
            if (extra != Items.f_41852_) {
                Block.m_49840_(player.m_284548_(), pos, new ItemStack(extra));
            }
        }
    }

    // Rolls once per loot container whether a skill bottle is added to its loot.
    private static void tryAddSeekerBottle(ServerPlayer player, BlockPos pos) {
        double chance = treeStatBonus(player, 5);
        if (chance <= 0.0 || !(player.m_9236_() instanceof ServerLevel)) {
            return;
        }
        BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
        if (!(blockEntity instanceof RandomizableContainerBlockEntity container)) {
            return;
        }
        CompoundTag persistent = blockEntity.getPersistentData();
        if (persistent.m_128471_("skills_seeker_bottle_rolled")) {
            return;
        }
        CompoundTag saved = blockEntity.m_187480_();
        if (!saved.m_128425_("LootTable", 8)) {
            return;
        }
        ResourceLocation lootTable = ResourceLocation.m_135820_(saved.m_128461_("LootTable"));
        BottleLootChoice choice = seekerBottleLootChoice(lootTable);
        if (choice == null) {
            return;
        }
        persistent.m_128379_("skills_seeker_bottle_rolled", true);
        if (player.m_217043_().m_188500_() >= chance) {
            blockEntity.m_6596_();
            return;
        }
        container.m_59640_(player);
        if (!containsSkillBottle(container)) {
            ItemStack bottle = new ItemStack(choice.item().get(), 1);
            insertIntoContainer(container, bottle, player.m_217043_());
        }
        blockEntity.m_6596_();
    }

    private static boolean isForgeDurabilityCandidate(ItemStack stack) {
        return stack.m_41763_()
                && (isArmor(stack)
                || isSword(stack)
                || isPickaxe(stack)
                || isAxe(stack)
                || isShovel(stack)
                || isHoe(stack)
                || isShield(stack)
                || isShears(stack));
    }

    private static int forgeExtraDurabilityRemaining(ItemStack stack) {
        return ForgeDurabilityHelper.getExtraDurability(stack);
    }

    private static int rollForgeCraftingBonus(ServerPlayer player, ItemStack stack) {
        double bonus = treeStatBonus(player, 6);
        if (bonus <= 0.0 || stack.m_41619_() || !isForgeDurabilityCandidate(stack)) {
            return 0;
        }
        if (player.m_217043_().m_188500_() >= 0.25) {
            return 0;
        }
        return Math.max(1, Mth.m_14165_(ForgeDurabilityHelper.getBaseMaxDamage(stack) * bonus));
    }

    private static int calculateCookingFoodBonus(ServerPlayer player, ItemStack stack) {
        double bonus = treeStatBonus(player, 7);
        if (bonus <= 0.0 || stack.m_41619_() || !stack.m_41614_()) {
            return 0;
        }
        var food = stack.getFoodProperties(player);
        if (food == null || food.m_38744_() <= 0) {
            return 0;
        }
        return Math.max(1, Mth.m_14165_(food.m_38744_() * bonus));
    }

    private static boolean applyItemBonuses(ServerPlayer player, ItemStack stack, int forgeExtra, int foodExtra, boolean notify) {
        if (stack.m_41619_()) {
            return false;
        }
        boolean changed = false;
        if (forgeExtra > 0 && isForgeDurabilityCandidate(stack)) {
            int current = ForgeDurabilityHelper.getExtraDurability(stack);
            if (current < forgeExtra) {
                ForgeDurabilityHelper.setExtraDurability(stack, forgeExtra);
                int boostedMaxDamage = stack.m_41776_();
                if (stack.m_41773_() >= boostedMaxDamage) {
                    stack.m_41721_(Math.max(0, boostedMaxDamage - 1));
                }
                changed = true;
                if (notify) {
                    player.m_5661_(tc("message.skills.forge_bonus_applied", stack.m_41786_(), forgeExtra)
                            .m_130940_(ChatFormatting.GOLD), true);
                }
            }
        }
        if (foodExtra > 0 && stack.m_41614_()) {
            CompoundTag tag = stack.m_41784_();
            int current = tag.m_128451_("SkillsFoodExtraNutrition");
            if (current < foodExtra) {
                tag.m_128405_("SkillsFoodExtraNutrition", foodExtra);
                double cookingBonus = treeStatBonus(player, 7);
                if (tag.m_128459_("SkillsFoodBonus") < cookingBonus) {
                    tag.m_128347_("SkillsFoodBonus", cookingBonus);
                }
                changed = true;
                if (notify) {
                    player.m_5661_(tc("message.skills.cooking_bonus_applied", stack.m_41786_(), foodExtra)
                            .m_130940_(ChatFormatting.GREEN), true);
                }
            }
        }
        return changed;
    }

    private static void enqueuePendingItemBonus(ServerPlayer player, ItemStack stack, int forgeExtra, int foodExtra) {
        if (stack.m_41619_() || (forgeExtra <= 0 && foodExtra <= 0)) {
            return;
        }
        PENDING_ITEM_BONUSES.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>())
                .add(new PendingItemBonus(stack, forgeExtra, foodExtra));
    }

}
