package com.norrilin.skills;

import com.norrilin.skills.core.SkillManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ArrowNockEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("skills")
public class SkillsMod {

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

        private String levelKey() { return id + "_level"; }
        private String xpKey() { return id + "_xp"; }
        private String translationKey() { return "skill.skills." + id; }
    }

    private record Requirement(Skill skill, int level) {}

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            applyLightStep(event.player);
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        applyLightStep(event.player);
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        SkillManager.tickPlayer(player);
        applyTreeTickEffects(player);
        processPendingItemBonuses(player);
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        applyClassBalance(player);

        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack stack = player.m_6844_(slot);
            Optional<Requirement> requirement = armorRequirement(stack);
            if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
                ItemStack blocked = stack.m_41777_();
                player.m_8061_(slot, ItemStack.f_41583_);
                if (!player.m_150109_().m_36054_(blocked)) {
                    player.m_36176_(blocked, false);
                }
                warn(player, "armor_tick_" + slot.m_20751_(), requirement.get());
            }
        }
    }

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_ || !(event.level instanceof ServerLevel level)) {
            return;
        }
        SkillManager.tickHomingProjectiles(level);
    }

    @SubscribeEvent
    public void onBreakBlock(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        BlockState state = event.getState();
        ItemStack held = player.m_21205_();
        Optional<Requirement> requirement = requirementForBlockUse(held, state);
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "block_" + requirement.get().skill.id, requirement.get());
            return;
        }
        SkillManager.handleBlockBreak(player, event.getPos(), state);
        tryHiddenDeposits(player, event.getPos(), state);
        if (state.m_204336_(BlockTags.f_13106_)) {
            applyWoodcuttingBreakTreeEffects(player, event.getPos(), state);
            addXp(player, Skill.WOODCUTTING, SkillsConfig.woodcuttingLogXp, "woodcutting", SkillsConfig.woodcuttingCooldownTicks);
        } else if (state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)) {
            applyFarmingHarvestTreeEffects(player, event.getPos(), state);
            addXp(player, Skill.FARMING, SkillsConfig.farmingHarvestXp, "farming", SkillsConfig.farmingCooldownTicks);
        } else if (state.m_204336_(Tags.Blocks.ORES)) {
            applyMiningBreakTreeEffects(player, event.getPos(), state, true);
            addXp(player, Skill.MINING, SkillsConfig.miningOreXp, "mining", SkillsConfig.miningCooldownTicks);
        } else if (state.m_204336_(BlockTags.f_144282_)) {
            applyMiningBreakTreeEffects(player, event.getPos(), state, false);
            addXp(player, Skill.MINING, SkillsConfig.miningBlockXp, "mining", SkillsConfig.miningCooldownTicks);
        } else if (state.m_204336_(BlockTags.f_144283_)) {
            applyMiningBreakTreeEffects(player, event.getPos(), state, false);
            addXp(player, Skill.MINING, SkillsConfig.miningBlockXp, "mining", SkillsConfig.miningCooldownTicks);
        }
    }

    @SubscribeEvent
    public void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Block block = event.getPlacedBlock().m_60734_();
        if (block instanceof CropBlock || block instanceof SaplingBlock || idOf(block).contains("seed")) {
            addXp(player, Skill.FARMING, SkillsConfig.farmingPlaceXp, "farming_place", SkillsConfig.farmingCooldownTicks);
        }
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Optional<Requirement> requirement = requirementForBlockUse(event.getItemStack(), player.m_9236_().m_8055_(event.getPos()));
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "left_" + requirement.get().skill.id, requirement.get());
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        Optional<Requirement> requirement = primaryRequirement(stack);
        boolean shouldBlock = requirement.isPresent() && (
                requirement.get().skill == Skill.FARMING
                        || requirement.get().skill == Skill.WOODCUTTING && (isShears(stack)
                        || ((isAxe(stack) || looksLikeAxeTool(stack) || looksLikeWoodcuttingTool(stack))
                        && player.m_9236_().m_8055_(event.getPos()).m_204336_(BlockTags.f_13106_)))
                        || requirement.get().skill == Skill.MINING && isFlintAndSteel(stack)
        );
        if (shouldBlock && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "right_" + requirement.get().skill.id, requirement.get());
            return;
        }
        tryAddSeekerBottle(player, event.getPos());
        BlockState clickedState = player.m_9236_().m_8055_(event.getPos());
        if (player.m_6144_() && ((clickedState.m_60734_() instanceof CropBlock) || clickedState.m_60713_(Blocks.f_50093_))) {
            if (SkillManager.useContextSkill(player, "farming_fast_harvest", SkillManager.ActivationAction.RIGHT_CLICK_ITEM)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Optional<Requirement> requirement = primaryRequirement(event.getItemStack());
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "item_" + requirement.get().skill.id, requirement.get());
            return;
        }
        ItemStack stack = event.getItemStack();
        boolean used = false;
        if (player.m_6144_()) {
            if (isPickaxe(stack) && isTreeSkillUnlocked(player, 8)) {
                used = SkillManager.useContextSkill(player, "mining_mountain_magnet", SkillManager.ActivationAction.RIGHT_CLICK_ITEM);
            } else if (isRangedWeapon(stack) && isTreeSkillUnlocked(player, 18)) {
                used = SkillManager.useContextSkill(player, "combo_battle_whirlwind", SkillManager.ActivationAction.RIGHT_CLICK_ITEM);
            } else if (isMeleeWeapon(stack) && isTreeSkillUnlocked(player, 1)) {
                used = SkillManager.useContextSkill(player, "combat_blade_rift", SkillManager.ActivationAction.RIGHT_CLICK_ITEM);
            }
        }
        if (used) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onArrowNock(ArrowNockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack ammo = player.m_6298_(event.getBow());
        Optional<Requirement> requirement = projectileAmmoRequirement(ammo);
        if (requirement.isEmpty() || hasLevel(player, requirement.get())) {
            return;
        }
        event.setAction(InteractionResultHolder.m_19100_(event.getBow()));
        warn(player, "ammo_" + requirement.get().skill.id, requirement.get());
    }

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Optional<Requirement> requirement = combatRequirement(player.m_21205_());
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "attack_" + requirement.get().skill.id, requirement.get());
            return;
        }
        if (SkillManager.handleMeleeContextAttack(player, event.getTarget())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();
        BlockState state = event.getState();
        float speed = event.getNewSpeed();
        double miningBonus = treeStatBonus(player, 1);
        if (miningBonus > 0.0 && isPickaxe(stack)) {
            speed *= (float) (1.0 + miningBonus);
        }
        if ((state.m_204336_(Tags.Blocks.ORES) || state.m_204336_(BlockTags.f_144282_) || state.m_204336_(BlockTags.f_144283_)) && hasTreeSkill(player, 7)) {
            speed *= 1.18F;
        }
        if (hasTreeSkill(player, 96) && isPickaxe(stack) && state.m_204336_(BlockTags.f_144282_)) {
            Optional<BlockPos> pos = event.getPosition();
            int y = pos.isPresent() ? pos.get().m_123342_() : player.m_20183_().m_123342_();
            speed *= deepMinerSpeedMultiplier(y);
        }
        if (state.m_204336_(BlockTags.f_13106_) && isAxe(stack) && (hasTreeSkill(player, 10) || hasTreeSkill(player, 9) || hasTreeSkill(player, 19))) {
            speed *= hasTreeSkill(player, 19) ? 1.35F : (hasTreeSkill(player, 9)
                    ? (float) SkillsConfig.skillDouble("woodcutting_forest_hearing_speed_multiplier", 1.45)
                    : 1.20F);
        }
        if (state.m_60734_() instanceof CropBlock && hasTreeSkill(player, 14)) {
            speed *= 1.20F;
        }
        event.setNewSpeed(speed);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        List<Component> insertedLines = new ArrayList<>(bonusTooltipLines(stack));
        List<Requirement> requirements = displayRequirements(stack);
        if (requirements.isEmpty() && insertedLines.isEmpty()) {
            return;
        }

        for (Requirement requirement : requirements) {
            int current = -1;
            if (event.getEntity() != null) {
                current = event.getEntity().m_9236_().f_46443_
                        ? ClientSkills.getLevel(requirement.skill.ordinal())
                        : getLevel(event.getEntity(), requirement.skill);
            }
            boolean available = current >= requirement.level;
            insertedLines.add(tc("tooltip.skills.requires", skillNameComponent(requirement.skill), requirement.level)
                    .m_130940_(ChatFormatting.GRAY));
            if (current >= 0) {
                insertedLines.add(tc("tooltip.skills.current_level", current)
                        .m_130940_(available ? ChatFormatting.DARK_GREEN : ChatFormatting.RED));
                insertedLines.add((available ? tc("tooltip.skills.status.available") : tc("tooltip.skills.status.unavailable"))
                        .m_130940_(available ? ChatFormatting.DARK_GREEN : ChatFormatting.RED));
            }
        }
        event.getToolTip().addAll(requirementTooltipIndex(event.getToolTip()), insertedLines);
    }

    private static List<Component> bonusTooltipLines(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return lines;
        }
        if (tag.m_128425_("SkillsFoodExtraNutrition", 3)) {
            int extraNutrition = tag.m_128451_("SkillsFoodExtraNutrition");
            if (extraNutrition > 0) {
                lines.add(tc("tooltip.skills.food_bonus", extraNutrition).m_130940_(ChatFormatting.GREEN));
            }
        }
        return lines;
    }

    private static void sendSkillSummary(ServerPlayer player) {
        initSkills(player);
        player.m_213846_(tc("screen.skills.title").m_130940_(ChatFormatting.GOLD));
        player.m_213846_(tc("message.skills.tree_points", skillsTag(player).m_128451_("skill_points")).m_130940_(ChatFormatting.GOLD));
        for (Skill skill : Skill.values()) {
            int level = getLevel(player, skill);
            int xp = getXp(player, skill);
            int next = xpToNext(level);
            player.m_213846_(tc("message.skills.summary.line", skillNameComponent(skill), level, xp, next)
                    .m_130940_(ChatFormatting.GRAY));
        }
        syncToClient(player);
    }

    private static List<String> skillIds() {
        List<String> ids = new ArrayList<>();
        for (Skill skill : Skill.values()) {
            ids.add(skill.id);
        }
        return ids;
    }

    private static Skill skillFromArgument(CommandSourceStack source, String id) {
        Optional<Skill> skill = skillById(id);
        if (skill.isEmpty()) {
            source.m_81352_(tc("message.skills.unknown_skill", id));
            return null;
        }
        return skill.get();
    }

    private static Optional<Skill> skillById(String id) {
        String normalized = id.toLowerCase(Locale.ROOT);
        for (Skill skill : Skill.values()) {
            if (skill.id.equals(normalized)) {
                return Optional.of(skill);
            }
        }
        return Optional.empty();
    }

    private static void resetSkills(ServerPlayer player) {
        player.getPersistentData().m_128473_("Skills");
        initSkills(player);
        syncToClient(player);
    }

    private static void setSkillLevel(ServerPlayer player, Skill skill, int level) {
        initSkills(player);
        CompoundTag tag = skillsTag(player);
        int clampedLevel = Math.max(0, Math.min(maxLevel(), level));
        tag.m_128405_(skill.levelKey(), clampedLevel);
        tag.m_128405_(skill.xpKey(), 0);
        syncToClient(player);
    }

    private static void addXp(ServerPlayer player, Skill skill, int amount) {
        if (amount <= 0) {
            return;
        }
        CompoundTag tag = skillsTag(player);
        int level = tag.m_128451_(skill.levelKey());
        int xp = tag.m_128451_(skill.xpKey()) + amount;
        int levelsGained = 0;
        while (level < maxLevel() && xp >= xpToNext(level)) {
            xp -= xpToNext(level);
            level++;
            levelsGained++;
        }
        tag.m_128405_(skill.levelKey(), level);
        tag.m_128405_(skill.xpKey(), Math.max(0, xp));
        if (levelsGained > 0) {
            grantSkillPoints(tag, levelsGained);
        }
        syncToClient(player);
        if (levelsGained > 0) {
            player.m_213846_(tc("message.skills.level_up", skillNameComponent(skill), level)
                    .m_130940_(ChatFormatting.GREEN));
            player.m_5661_(tc("message.skills.points_gained", levelsGained).m_130940_(ChatFormatting.GOLD), true);
        }
    }

    private static void addXp(ServerPlayer player, Skill skill, int amount, String cooldownKey, int cooldownTicks) {
        if (!canGainXp(player, cooldownKey, cooldownTicks)) {
            return;
        }
        addXp(player, skill, amount);
    }

    private static boolean canGainXp(ServerPlayer player, String cooldownKey, int cooldownTicks) {
        if (cooldownTicks <= 0 || cooldownKey == null || cooldownKey.isEmpty()) {
            return true;
        }
        CompoundTag tag = skillsTag(player);
        String key = "last_xp_" + cooldownKey;
        long now = player.m_9236_().m_46467_();
        if (tag.m_128454_(key) + cooldownTicks > now) {
            return false;
        }
        tag.m_128356_(key, now);
        return true;
    }

    private static boolean addLevelBottleLevel(ServerPlayer player, Skill skill) {
        initSkills(player);
        CompoundTag tag = skillsTag(player);
        int level = tag.m_128451_(skill.levelKey());
        if (level >= maxLevel()) {
            player.m_5661_(tc("message.skills.bottle.max_level", skillNameComponent(skill)).m_130940_(ChatFormatting.YELLOW), true);
            return false;
        }
        int newLevel = Math.min(maxLevel(), level + SkillsConfig.skillBottleLevels);
        int xp = tag.m_128451_(skill.xpKey());
        int next = xpToNext(newLevel);
        tag.m_128405_(skill.levelKey(), newLevel);
        tag.m_128405_(skill.xpKey(), next <= 0 ? 0 : Math.min(xp, Math.max(0, next - 1)));
        grantSkillPoints(tag, Math.max(0, newLevel - level));
        syncToClient(player);
        player.m_213846_(tc("message.skills.bottle.level_up", skillNameComponent(skill), newLevel)
                .m_130940_(ChatFormatting.GREEN));
        return true;
    }

    private static int xpToNext(int level) {
        return SkillsConfig.xpToNext(level);
    }

    private static int maxLevel() {
        return Math.max(1, SkillsConfig.maxLevel <= 0 ? 100 : SkillsConfig.maxLevel);
    }

    private static void initSkills(Player player) {
        CompoundTag tag = skillsTag(player);
        int totalLevels = 0;
        for (Skill skill : Skill.values()) {
            if (!tag.m_128425_(skill.levelKey(), 3)) {
                tag.m_128405_(skill.levelKey(), 0);
            }
            if (!tag.m_128425_(skill.xpKey(), 3)) {
                tag.m_128405_(skill.xpKey(), 0);
            }
            int level = Math.max(0, Math.min(maxLevel(), tag.m_128451_(skill.levelKey())));
            int next = xpToNext(level);
            tag.m_128405_(skill.levelKey(), level);
            tag.m_128405_(skill.xpKey(), next <= 0 ? 0 : Math.max(0, Math.min(tag.m_128451_(skill.xpKey()), next - 1)));
            totalLevels += level;
        }
        ensureTreeUnlockMasks(tag);
        if (!tag.m_128425_("skill_points_earned", 3)) {
            int spent = spentTreeSkillPoints(tag);
            tag.m_128405_("skill_points_earned", totalLevels);
            tag.m_128405_("skill_points", Math.max(0, totalLevels - spent));
        } else {
            int earned = Math.max(0, tag.m_128451_("skill_points_earned"));
            if (totalLevels > earned) {
                int gained = totalLevels - earned;
                tag.m_128405_("skill_points_earned", totalLevels);
                tag.m_128405_("skill_points", Math.max(0, tag.m_128451_("skill_points")) + gained);
            } else {
                tag.m_128405_("skill_points", Math.max(0, tag.m_128451_("skill_points")));
            }
        }
        normalizeTreeSkillPoints(tag);
    }

    private static CompoundTag skillsTag(Player player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128425_("Skills", 10)) {
            persistent.m_128365_("Skills", new CompoundTag());
        }
        return persistent.m_128469_("Skills");
    }

    private static void ensureTreeUnlockMasks(CompoundTag tag) {
        if (!tag.m_128425_("tree_unlocked_mask", 4)) {
            tag.m_128356_("tree_unlocked_mask", 0L);
        }
        if (!tag.m_128425_("tree_unlocked_mask_extra", 4)) {
            tag.m_128356_("tree_unlocked_mask_extra", 0L);
        }
    }

}
