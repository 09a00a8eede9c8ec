package com.norrilin.skills;

import com.norrilin.skills.core.SkillManager;
import com.norrilin.skills.entity.PlayerCloneEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;
import org.slf4j.Logger;

@Mod("skills")
public class SkillsMod {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "skills");
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final DustParticleOptions WHITE_SLASH_DUST = new DustParticleOptions(new Vector3f(0.95F, 0.95F, 1.0F), 1.0F);

    private static final int[][] TREE_NODE_PARENTS = buildTreeNodeParents();

    // Logs a warning when the tree id tables or parent links don't match the expected node counts.
    private static void validateTreeDefinition() {
        if (23 != TREE_NODE_IDS.length) {
            LOGGER.warn("Skills tree mismatch: {} basic/combo ids for {} expected nodes",
                    Integer.valueOf(TREE_NODE_IDS.length), Integer.valueOf(23));
        }
        if (21 != TREE_EXTRA_IDS.length) {
            LOGGER.warn("Skills tree mismatch: {} extra ids for {} expected nodes",
                    Integer.valueOf(TREE_EXTRA_IDS.length), Integer.valueOf(21));
        }
        if (TREE_NODE_PARENTS.length != 100) {
            LOGGER.warn("Skills tree mismatch: {} parent entries for {} nodes",
                    Integer.valueOf(TREE_NODE_PARENTS.length), Integer.valueOf(100));
        }
        for (int node = 0; node < TREE_NODE_PARENTS.length; node++) {
            for (int parent : TREE_NODE_PARENTS[node]) {
                if (parent < 0 || parent >= 100) {
                    LOGGER.warn("Skills tree node {} has invalid parent {}", Integer.valueOf(node),
                            Integer.valueOf(parent));
                }
            }
        }
    }

    private static RegistryObject<Item> registerSkillBottle(Skill skill) {
        return ITEMS.register(skill.id + "_skill_bottle",
                () -> new SkillBottleItem(skill, new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));
    }

    private void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_ || event.getTabKey() == CreativeModeTabs.f_256968_) {
            for (RegistryObject<Item> bottle : SKILL_BOTTLES) {
                event.m_246326_(bottle.get());
            }
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        registerSkillCommand(dispatcher, "skils");

        dispatcher.register(Commands.m_82127_("skills")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    sendSkillSummary(player);
                    return 1;
                })
                .then(Commands.m_82127_("reset")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().m_81375_();
                            player.getPersistentData().m_128473_("Skills");
                            initSkills(player);
                            syncToClient(player);
                            player.m_213846_(tc("message.skills.reset.self").m_130940_(ChatFormatting.YELLOW));
                            return 1;
                        })));
    }

    private static void registerSkillCommand(CommandDispatcher<CommandSourceStack> dispatcher, String root) {
        dispatcher.register(Commands.m_82127_(root)
                .executes(context -> {
                    sendSkillSummary(context.getSource().m_81375_());
                    return 1;
                })
                .then(Commands.m_82127_("get")
                        .executes(context -> {
                            sendSkillSummary(context.getSource().m_81375_());
                            return 1;
                        })
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(source -> source.m_6761_(2))
                                .executes(context -> {
                                    sendSkillSummary(EntityArgument.m_91474_(context, "player"));
                                    return 1;
                                })))
                .then(Commands.m_82127_("set")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("skill", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(skillIds(), builder))
                                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                                .executes(context -> {
                                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                                    Skill skill = skillFromArgument(context.getSource(), StringArgumentType.getString(context, "skill"));
                                                    if (skill == null) {
                                                        return 0;
                                                    }
                                                    setSkillLevel(target, skill, IntegerArgumentType.getInteger(context, "level"));
                                                    context.getSource().m_288197_(() -> tc("message.skills.command.set", skillNameComponent(skill), target.m_36316_().getName()), true);
                                                    return 1;
                                                })))))
                .then(Commands.m_82127_("addxp")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("skill", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(skillIds(), builder))
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                                .executes(context -> {
                                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                                    Skill skill = skillFromArgument(context.getSource(), StringArgumentType.getString(context, "skill"));
                                                    if (skill == null) {
                                                        return 0;
                                                    }
                                                    addXp(target, skill, IntegerArgumentType.getInteger(context, "amount"));
                                                    context.getSource().m_288197_(() -> tc("message.skills.command.add_xp", target.m_36316_().getName(), skillNameComponent(skill)), true);
                                                    return 1;
                                                })))))
                .then(Commands.m_82127_("reset")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> {
                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                    resetSkills(target);
                                    context.getSource().m_288197_(() -> tc("message.skills.reset.target", target.m_36316_().getName()), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("reload")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            SkillsConfig.load();
                            context.getSource().m_288197_(() -> tc("message.skills.config_reloaded"), true);
                            return 1;
                        })));
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            initSkills(player);
            syncToClient(player);
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath()) {
            return;
        }

        CompoundTag oldData = event.getOriginal().getPersistentData();
        if (oldData.m_128425_("Skills", 10)) {
            event.getEntity().getPersistentData().m_128365_("Skills", oldData.m_128469_("Skills").m_6426_());
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            syncToClient(player);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        LivingEntity target = event.getEntity();
        if (target instanceof Player) {
            return;
        }

        int xp = SkillsConfig.combatKillBaseXp + Math.round(target.m_21233_() * (float) SkillsConfig.combatKillHealthMultiplier);
        if (!target.m_6072_()) {
            xp += SkillsConfig.combatBossBonusXp;
        }

        addXp(player, Skill.COMBAT, Math.min(xp, SkillsConfig.combatKillMaxXp), "combat_kill", SkillsConfig.combatKillCooldownTicks);
        applyCombatFrenzyKill(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || event.getEntity() instanceof Player) {
            return;
        }

        double chance = treeStatBonus(player, 4);
        if (chance <= 0.0 || player.m_217043_().m_188500_() >= chance) {
            return;
        }

        List<ItemEntity> originalDrops = new ArrayList<>(event.getDrops());
        List<ItemEntity> extraDrops = new ArrayList<>();
        for (ItemEntity drop : originalDrops) {
            ItemStack stack = drop.m_32055_();
            if (stack.m_41619_()) {
                continue;
            }

            ItemStack doubledStack = stack.m_41777_();
            ItemEntity copy = new ItemEntity(player.m_284548_(), drop.m_20185_(), drop.m_20186_(), drop.m_20189_(), doubledStack);
            copy.m_20256_(drop.m_20184_());
            extraDrops.add(copy);
        }
        event.getDrops().addAll(extraDrops);
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack crafted = event.getCrafting();
        int forgeExtra = rollForgeCraftingBonus(player, crafted);
        int foodExtra = calculateCookingFoodBonus(player, crafted);
        boolean changed = applyItemBonuses(player, crafted, forgeExtra, foodExtra, true);
        giveShaftMasterArrowBonus(player, crafted);
        enqueuePendingItemBonus(player, crafted, forgeExtra, foodExtra);

        if (changed) {
            player.f_36096_.m_38946_();
        }
    }

    @SubscribeEvent
    public void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack smelted = event.getSmelting();
        int foodExtra = calculateCookingFoodBonus(player, smelted);
        boolean changed = applyItemBonuses(player, smelted, 0, foodExtra, true);
        enqueuePendingItemBonus(player, smelted, 0, foodExtra);
        if (changed) {
            player.f_36096_.m_38946_();
        }
    }

    @SubscribeEvent
    public void onFoodFinished(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        applyFinishedFoodBonus(player, event.getItem());
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (isSoulCloneFriendlyDamage(target, event.getSource())) {
            event.setAmount(0.0F);
            if (event.isCancelable()) {
                event.setCanceled(true);
            }
            return;
        }

        if (event.getSource().m_7639_() instanceof ServerPlayer attacker && !(target instanceof Player)) {
            applyAttackTreeEffects(event, attacker, target);
            SkillManager.applyAttackDamageModifiers(event, attacker, target);
            SkillManager.commandCloneAttack(attacker, target);
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getSource().m_7639_() instanceof LivingEntity livingAttacker
                    && isHostileCloneTarget(livingAttacker)) {
                SkillManager.commandCloneAttack(player, livingAttacker);
            }
            if (event.getAmount() <= 0.0F) {
                return;
            }

            applyDefenseTreeEffects(event, player);
            SkillManager.applyIncomingDamageModifiers(event, player);
            applyIncomingPassiveTreeEffects(event, player);

            int xp = SkillsConfig.defenseDamageBaseXp + Math.max(1, Math.round(event.getAmount() * (float) SkillsConfig.defenseDamageMultiplier));
            addXp(player, Skill.DEFENSE, Math.min(xp, SkillsConfig.defenseDamageMaxXp), "defense_damage", SkillsConfig.defenseDamageCooldownTicks);
        }
    }

    private static boolean isSoulCloneFriendlyDamage(LivingEntity target, DamageSource source) {
        PlayerCloneEntity clone = cloneFromDamageSource(source);
        if (clone == null) {
            return false;
        }
        if (target instanceof Player player && clone.isOwnedBy(player)) {
            return true;
        }
        return target instanceof PlayerCloneEntity targetClone && clone.sharesOwnerWith(targetClone);
    }

    private static PlayerCloneEntity cloneFromDamageSource(DamageSource source) {
        Entity attacker = source.m_7639_();
        if (attacker instanceof PlayerCloneEntity attackerClone) {
            return attackerClone;
        }

        Entity direct = source.m_7640_();
        if (direct instanceof PlayerCloneEntity directClone) {
            return directClone;
        }
        if (direct instanceof Projectile projectile && projectile.m_19749_() instanceof PlayerCloneEntity ownerClone) {
            return ownerClone;
        }
        return null;
    }

    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        int level = agilityCatLandingLevel(player);
        if (level <= 0) {
            return;
        }

        if (level >= 2) {
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.65F);
        } else {
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.8F);
        }
        if (level >= 3 && event.getDistance() >= 3.0F) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, true));
        }
        if (level >= 4 && event.getDistance() >= 7.5F) {
            catLandingShockwave(player, event.getDistance());
        }
    }

    @SubscribeEvent
    public void onShieldBlock(ShieldBlockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack shield = player.m_21211_();
        Optional<Requirement> requirement = defenseItemRequirement(shield);
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "shield_block", requirement.get());
            return;
        }

        if (!SkillManager.allowShieldBlockEvent(event, player)) {
            return;
        }

        SkillManager.handleShieldBlock(event, player);
        addXp(player, Skill.DEFENSE, SkillsConfig.shieldBlockXp, "shield_block", SkillsConfig.shieldBlockCooldownTicks);
    }

    @SubscribeEvent
    public void onUseTotem(LivingUseTotemEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Optional<Requirement> requirement = defenseItemRequirement(event.getTotem());
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            event.setCanceled(true);
            warn(player, "totem", requirement.get());
        }
    }

    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (!(projectile.m_19749_() instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getRayTraceResult() instanceof EntityHitResult hitResult)
                || !(hitResult.m_82443_() instanceof LivingEntity target)
                || target instanceof Player) {
            return;
        }

        int xp = SkillsConfig.archeryHitBaseXp;
        if (projectile instanceof AbstractArrow) {
            xp += SkillsConfig.archeryArrowBonusXp;
        }
        xp += Math.min(SkillsConfig.archeryHealthMaxBonusXp, Math.round(target.m_21233_() / (float) SkillsConfig.archeryHealthDivisor));
        addXp(player, Skill.ARCHERY, xp, "archery_hit", SkillsConfig.archeryHitCooldownTicks);
        applyArcheryImpactTreeEffects(projectile, player, target);
        SkillManager.handleProjectileImpact(projectile, player, target);
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }

        if (projectile.m_19749_() instanceof ServerPlayer player) {
            SkillManager.prepareProjectile(projectile, player);
            if (event.getLevel() instanceof ServerLevel serverLevel) {
                // Short dust trail behind the projectile, opposite to its motion
                Vec3 motion = projectile.m_20184_();
                Vec3 back = motion.m_82556_() > 0.0001 ? motion.m_82541_().m_82490_(-0.45) : Vec3.f_82478_;
                for (int i = 0; i < 5; i++) {
                    Vec3 point = projectile.m_20182_().m_82549_(back.m_82490_(i));
                    spawnParticles(serverLevel, WHITE_SLASH_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.08, 0.08, 0.08, 0.0);
                }
            }
        }
    }

    @SubscribeEvent
    public void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isArmorSlot(event.getSlot()) || event.getTo().m_41619_()) {
            return;
        }

        Optional<Requirement> requirement = armorRequirement(event.getTo());
        if (requirement.isPresent() && !hasLevel(player, requirement.get())) {
            ItemStack blocked = event.getTo().m_41777_();
            player.m_8061_(event.getSlot(), ItemStack.f_41583_);
            if (!player.m_150109_().m_36054_(blocked)) {
                player.m_36176_(blocked, false);
            }
            warn(player, "armor_" + event.getSlot().m_20751_(), requirement.get());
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

    private record Requirement(Skill skill, int level) {
    }

}
