/*
 * Plays XP gain, saved skill data and tree effects through the Forge events the game posts, then
 * checks the persisted Skills tag, the ClientSkills mirror, chat lines, attributes, effects and
 * dropped items. Static helpers here are shared with ItemRulesTest: post reports cancellation,
 * skills and xp read the Skills compound, unlock sets tree bits, seedWhere and pin force the next
 * random roll, and breaks places a block before posting its break event. Each test starts in a
 * fresh world after 100 ticks. The expected numbers are worked from the mod's rates; a kill, for
 * example, gives 25 combat XP.
 */
package com.norrilin.skills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2 (XP and levels), 3 (kept data) and 9 (passive tree effects), played through the Forge events. */
class PlayJobsTest extends HostTest {
    /**
     * Food value 8 with saturation 0.8; the cooking test derives its extra nutrition from the 8.
     */
    static final Item COOKED_BEEF = BuiltInRegistries.f_257033_.register("minecraft:cooked_beef",
            new Item(new Item.Properties().m_41489_(new FoodProperties(8, 0.8F))));

    @BeforeEach
    void worldHasRun() {
        ticks(level, 100); // a new world's tick 0 is still inside every cooldown
    }

    /**
     * Forge's post returns true when a cancellable event was cancelled, so callers read true as
     * refused.
     */
    static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    /**
     * Cooldowns and effect timers in these tests are measured in these level ticks, so a test
     * waits by calling this.
     */
    static void ticks(ServerLevel level, int n) {
        for (int i = 0; i < n; i++) {
            level.tick();
        }
    }

    /**
     * Every read and write in the tests goes through this compound in the player's persistent
     * data, under the key Skills.
     */
    static CompoundTag skills(Player player) {
        return player.getPersistentData().m_128469_("Skills");
    }

    /**
     * For "mining" this reads mining_xp.
     */
    static int xp(Player player, String skill) {
        return skills(player).m_128451_(skill + "_xp");
    }

    /** Sets tree nodes unlocked the way SkillsMod.setTreeSkillUnlocked does. */
    static void unlock(Player player, int... nodes) {
        // Node 9 sets bit 9 of tree_unlocked_mask; node 80 sets bit 16 (80 % 64) of
        // tree_unlocked_mask_extra. By precedence, % binds before <<, which binds before |.
        for (int node : nodes) {
            String key = node < 64 ? "tree_unlocked_mask" : "tree_unlocked_mask_extra";
            skills(player).m_128356_(key, skills(player).m_128454_(key) | 1L << node % 64);
        }
    }

    /** A seed whose first roll passes the test. */
    static long seedWhere(DoublePredicate roll) {
        // Seeds are tried from 1 upward, each with a new RandomSource, so the result is the
        // smallest seed whose first double passes; the predicate must be one some double can
        // satisfy, or the loop never ends.
        long seed = 1;
        while (!roll.test(RandomSource.m_216335_(seed).m_188500_())) {
            seed++;
        }
        return seed;
    }

    /** Pins the next roll of the entity's random. */
    static void pin(Entity entity, DoublePredicate roll) {
        // Reseeds the entity's own random, so the first double a handler draws from it passes the
        // test.
        entity.m_217043_().m_188584_(seedWhere(roll));
    }

    static BlockState state(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id)).m_49966_();
    }

    static BlockState grownWheat() {
        // Casts to CropBlock and asks for the state with argument 7; the own-deeds test uses 3 for
        // a crop that gives no farming XP.
        return ((CropBlock) state("wheat").m_60734_()).m_52289_(7);
    }

    static ItemStack hold(Player player, Item item) {
        // The returned stack is the same instance put in the main hand, so tests can watch it
        // shrink or be used up.
        ItemStack stack = new ItemStack(item);
        player.m_8061_(EquipmentSlot.MAINHAND, stack);
        return stack;
    }

    /** The block is there and the player breaks it: answers whether the break was refused. */
    static boolean breaks(ServerPlayer player, BlockPos pos, BlockState state) {
        // The block is placed first with flags 3, so the handler finds it in the world at pos; the
        // result is post's cancel flag.
        player.m_9236_().m_7731_(pos, state, 3);
        return post(new BlockEvent.BreakEvent(pos, state, player));
    }

    static Zombie zombie(ServerLevel level) {
        Zombie zombie = Zombie.TYPE.m_20615_(level);
        level.m_7967_(zombie);
        return zombie;
    }

    /** The player hits the target to death: damage, then death, as the game posts them. */
    static void kill(ServerPlayer player, LivingEntity target) {
        // The damage event goes out first so handlers can scale the amount, the target is then
        // hurt by the possibly changed amount, and the death event comes last.
        DamageSource source = player.m_269291_().m_269075_(player);
        LivingDamageEvent damage = new LivingDamageEvent(target, source, 1000.0F);
        post(damage);
        target.m_6469_(source, damage.getAmount());
        post(new LivingDeathEvent(target, source));
    }

    static List<Item> dropped(ServerLevel level) {
        List<Item> items = new ArrayList<>();
        // Returns the item of every item entity in the level, in the level's entity order.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof ItemEntity item) {
                items.add(item.m_32055_().m_41720_());
            }
        }
        return items;
    }

    // Job 2

    @Test
    void playGivesEachSkillItsXp() {
        skills(player).m_128405_("defense_level", 10); // a shield needs defense 10
        kill(player, zombie(level));
        post(new ProjectileImpactEvent(new Arrow(level, player), new EntityHitResult(zombie(level))));
        breaks(player, new BlockPos(0, 60, 0), state("iron_ore"));
        breaks(player, new BlockPos(1, 60, 0), state("oak_log"));
        breaks(player, new BlockPos(2, 60, 0), grownWheat());
        post(new BlockEvent.EntityPlaceEvent(new BlockPos(3, 60, 0), state("wheat"), player));
        post(new LivingDamageEvent(player, player.m_269291_().m_269333_(zombie(level)), 3.0F));
        player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
        player.m_6672_(InteractionHand.OFF_HAND);
        // With defense at 10 the shield block is not cancelled, so it earns its 12 defense XP.
        assertFalse(post(new ShieldBlockEvent(player)));
        // Two ticks pass so that the stone break and the sapling placing fall outside the earlier
        // mining and farming cooldowns.
        ticks(level, 2);
        breaks(player, new BlockPos(4, 60, 0), state("stone"));
        post(new BlockEvent.EntityPlaceEvent(new BlockPos(5, 60, 0), state("oak_sapling"), player));

        // kill 10 + 20 * 0.75; arrow 6 + 4 + 20 / 6; ore 12 + stone 1; log 4; crop 5 + 1 + 1; hit 2 + 3 * 8, shield 12
        assertEquals(List.of(25, 13, 13, 4, 7, 38), List.of(xp(player, "combat"), xp(player, "archery"),
                xp(player, "mining"), xp(player, "woodcutting"), xp(player, "farming"), xp(player, "defense")));
    }

    @Test
    void levelUpTellsThePlayerGivesAPointAndSyncsTheClient() {
        // Starting from 40, the kill's 25 gives 65; level 1 takes 50, leaving 15.
        skills(player).m_128405_("combat_xp", 40);
        kill(player, zombie(level));

        assertEquals(1, skills(player).m_128451_("combat_level"));
        assertEquals(15, xp(player, "combat"));
        assertEquals(1, skills(player).m_128451_("skill_points"));
        assertTrue(told(player).contains("Combat reached level 1!"), told(player).toString());
        // Index 0 of the client mirror is combat.
        assertEquals(1, ClientSkills.getLevel(0));
        assertEquals(1, ClientSkills.getSkillPoints());
    }

    @Test
    void eachXpSourceKeepsItsOwnCooldown() {
        // The stone gives 1 mining XP and the ore right after it gives nothing, as it is inside
        // the mining cooldown; the first hit gives 2 + 1 * 8 = 10 defense, and the second gives
        // nothing.
        breaks(player, new BlockPos(0, 60, 0), state("stone"));
        breaks(player, new BlockPos(1, 60, 0), state("iron_ore"));
        breaks(player, new BlockPos(2, 60, 0), state("oak_log"));
        post(new LivingDamageEvent(player, player.m_269291_().m_269333_(zombie(level)), 1.0F));
        post(new LivingDamageEvent(player, player.m_269291_().m_269333_(zombie(level)), 1.0F));
        assertEquals(List.of(1, 4, 10), List.of(xp(player, "mining"), xp(player, "woodcutting"), xp(player, "defense")));

        // After two ticks the ore gives its 12 (1 + 12 = 13), while defense is still inside its
        // 10-tick cooldown.
        ticks(level, 2);
        breaks(player, new BlockPos(1, 60, 0), state("iron_ore"));
        post(new LivingDamageEvent(player, player.m_269291_().m_269333_(zombie(level)), 1.0F));
        assertEquals(13, xp(player, "mining"));
        assertEquals(10, xp(player, "defense"), "defense keeps its 10 ticks");

        kill(player, zombie(level));
        kill(player, zombie(level));
        // Two kills in the same tick both count: 25 + 25 = 50 reaches level 1.
        assertEquals(1, skills(player).m_128451_("combat_level"), "kills have no cooldown: 25 + 25");
    }

    @Test
    void onlyThePlayersOwnDeedsOnLivingTargetsCount() {
        ServerPlayer other = join(level, "Other");
        // join pointed the host's player field at the newcomer, so it is set back to the main
        // player.
        HOST.minecraft.f_91074_ = player;
        // None of these earn XP: killing a player, an arrow hitting a player, a zombie killed by a
        // mob, breaking a crop at 3 and placing dirt.
        kill(player, other);
        post(new ProjectileImpactEvent(new Arrow(level, player), new EntityHitResult(other)));
        Zombie zombie = zombie(level);
        DamageSource byMob = player.m_269291_().m_269333_(zombie(level));
        post(new LivingDeathEvent(zombie, byMob));
        breaks(player, new BlockPos(0, 60, 0), ((CropBlock) state("wheat").m_60734_()).m_52289_(3));
        post(new BlockEvent.EntityPlaceEvent(new BlockPos(1, 60, 0), state("dirt"), player));

        for (String skill : List.of("combat", "archery", "farming")) {
            assertEquals(0, xp(player, skill), skill);
        }
    }

    @Test
    void bigGainsClimbSeveralLevelsAndStopAtTheMaximum() {
        Zombie boss = zombie(level);
        boss.boss = true;
        // After 50 for level 1 and 70 for level 2, 145 - 120 leaves 25 XP.
        kill(player, boss); // 145: 50 to level 1, 70 to level 2
        assertEquals(2, skills(player).m_128451_("combat_level"));
        assertEquals(25, xp(player, "combat"));
        assertEquals(2, skills(player).m_128451_("skill_points"));
        assertTrue(told(player).contains("+2 skill points"), told(player).toString());

        skills(player).m_128405_("mining_level", 100);
        player.messages.clear();
        // At mining 100 the level stays put and nothing is told.
        breaks(player, new BlockPos(0, 60, 0), state("iron_ore"));
        assertEquals(100, skills(player).m_128451_("mining_level"));
        assertEquals(List.of(), told(player));
    }

    // Job 3

    @Test
    void logInInitialisesTheSavedSkillsAndSyncsThem() {
        // A returning player whose saved Skills holds only mining 7 logs in with that tag already
        // in place.
        ServerPlayer back = new ServerPlayer(new MinecraftServer(), level, new GameProfile(UUID.randomUUID(), "Back"));
        CompoundTag saved = new CompoundTag();
        saved.m_128405_("mining_level", 7);
        back.getPersistentData().m_128365_("Skills", saved);
        level.m_7967_(back);
        HOST.minecraft.f_91074_ = back;
        post(new PlayerEvent.PlayerLoggedInEvent(back));

        // Login fills the other skills with level 0 and creates their xp keys.
        for (String skill : List.of("combat", "archery", "woodcutting", "farming", "defense")) {
            assertEquals(0, skills(back).m_128451_(skill + "_level"));
            assertTrue(skills(back).m_128441_(skill + "_xp"));
        }
        // With only mining 7 saved, skill points come out as 7 on both server and client.
        assertEquals(7, skills(back).m_128451_("skill_points"));
        assertEquals(7, ClientSkills.getLevel(2));
        assertEquals(7, ClientSkills.getSkillPoints());
    }

    @Test
    void afterDeathOrLeavingTheEndTheNewPlayerGetsTheOldSkills() {
        skills(player).m_128405_("woodcutting_level", 5);
        unlock(player, 9);
        ServerPlayer respawned = new ServerPlayer(new MinecraftServer(), level, player.m_36316_());
        HOST.minecraft.f_91074_ = respawned;
        // Forge's Clone flag is true after a death; the next clone below passes false, which the
        // test name ties to leaving the End.
        post(new PlayerEvent.Clone(respawned, player, true));

        assertEquals(5, skills(respawned).m_128451_("woodcutting_level"));
        assertEquals(1L << 9, skills(respawned).m_128454_("tree_unlocked_mask"));
        // Index 3 of the client mirror is woodcutting.
        assertEquals(5, ClientSkills.getLevel(3));
        assertTrue(ClientSkills.isTreeSkillUnlocked(9));

        ServerPlayer fromTheEnd = new ServerPlayer(new MinecraftServer(), level, player.m_36316_());
        post(new PlayerEvent.Clone(fromTheEnd, respawned, false));
        assertEquals(5, skills(fromTheEnd).m_128451_("woodcutting_level"));
    }

    // Job 9

    @Test
    void speedAndLuckStatsApplyOnTick() {
        // The attribute value before any unlock is the baseline for both checks.
        double speed = player.m_21133_(Attributes.f_22279_);
        unlock(player, 23, 24, 44); // speed ranks 1-2, luck rank 1
        post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        // Speed ranks 1 and 2 together give ×1.10, and luck rank 1 gives 0.02.
        assertEquals(speed * 1.10, player.m_21133_(Attributes.f_22279_), 1e-9);
        assertEquals(0.02, player.m_21133_(Attributes.f_22286_), 1e-9);

        // Clearing the mask takes both bonuses off on the next tick, so they are tied to the
        // unlocked nodes.
        skills(player).m_128356_("tree_unlocked_mask", 0L);
        post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        assertEquals(speed, player.m_21133_(Attributes.f_22279_), 1e-9);
        assertEquals(0.0, player.m_21133_(Attributes.f_22286_), 1e-9);
    }

    @Test
    void damageDealtAndTakenAndFallsAreScaled() {
        unlock(player, 37, 15, 80, 81, 82); // damage rank 1, sturdy armor, cat landing 1-3
        hold(player, Items.f_42383_);
        LivingDamageEvent dealt = new LivingDamageEvent(zombie(level), player.m_269291_().m_269075_(player), 10.0F);
        post(dealt);
        // Damage dealt rises from 10 to 10.5 with damage rank 1.
        assertEquals(10.5F, dealt.getAmount(), 1e-4);

        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(BuiltInRegistries.f_257033_.getValue(new ResourceLocation("leather_chestplate"))));
        player.m_21153_(8.0F);
        LivingDamageEvent taken = new LivingDamageEvent(player, player.m_269291_().m_269333_(zombie(level)), 10.0F);
        post(taken);
        // Taken from a mob, 10 falls to 9.2 with the chestplate on and health set to 8.
        assertEquals(9.2F, taken.getAmount(), 1e-4);

        LivingFallEvent fall = new LivingFallEvent(player, 4.0F, 1.0F);
        post(fall);
        // The fall multiplier drops from 1.0 to 0.65, and an effect is also added.
        assertEquals(0.65F, fall.getDamageMultiplier(), 1e-6);
        assertNotNull(player.m_21124_(MobEffects.f_19596_));
    }

    @Test
    void breakingIsFasterAndCropsAndStoneGiveExtras() {
        unlock(player, 30, 12, 97); // mining rank 1, expert farmer, hidden deposits
        hold(player, BuiltInRegistries.f_257033_.getValue(new ResourceLocation("wooden_pickaxe")));
        PlayerEvent.BreakSpeed speed = new PlayerEvent.BreakSpeed(player, state("stone"), 1.0F, new BlockPos(0, 60, 0));
        post(speed);
        // A break speed of 1.0 becomes 1.02 on stone with mining rank 1.
        assertEquals(1.02F, speed.getNewSpeed(), 1e-6);

        // A roll under 0.3 on grown wheat adds wheat seeds as an item entity.
        pin(player, roll -> roll < 0.3);
        breaks(player, new BlockPos(1, 60, 0), grownWheat());
        assertEquals(List.of(BuiltInRegistries.f_257033_.getValue(new ResourceLocation("wheat_seeds"))), dropped(level));
        pin(player, roll -> roll < 0.001);
        breaks(player, new BlockPos(2, 60, 0), state("stone"));
        // The seeds are still in the world, so the stone's extra drop is at index 1.
        assertEquals(Items.f_42415_, dropped(level).get(1));
    }

    @Test
    void oreSenseLightsOnlyTheOreOfTheNextVein() {
        unlock(player, 6);
        // The two ore blocks share only an edge, with stone in one of the gaps; the ore broken at
        // (2, 0, 0) is not part of them.
        level.m_7731_(new BlockPos(5, 0, 0), state("iron_ore"), 3);
        level.m_7731_(new BlockPos(6, 1, 0), state("iron_ore"), 3);
        level.m_7731_(new BlockPos(5, 1, 0), state("stone"), 3);
        pin(player, roll -> roll < 0.2);
        breaks(player, new BlockPos(2, 0, 0), state("iron_ore"));

        // The box list is static, so it is cleared to count only what this render adds.
        LevelRenderer.lineBoxes.clear();
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(),
                new Camera(Vec3.f_82478_)));
        Set<BlockPos> lit = new HashSet<>();
        for (LevelRenderer.LineBox line : LevelRenderer.lineBoxes) {
            AABB box = line.box();
            // The floored centre of each box is its block: a box spanning 5 to 6 has centre 5.5,
            // which floors to 5.
            lit.add(new BlockPos((int) Math.floor((box.f_82288_ + box.f_82291_) / 2),
                    (int) Math.floor((box.f_82289_ + box.f_82292_) / 2), (int) Math.floor((box.f_82290_ + box.f_82293_) / 2)));
        }
        // Both ore blocks are lit, and the stone and the broken block are not.
        assertEquals(Set.of(new BlockPos(5, 0, 0), new BlockPos(6, 1, 0)), lit);
    }

    @Test
    void faithfulAimMarksTheAimedEnemyAndLetsGoOfTheOnesLeft() {
        unlock(player, 4);
        hold(player, Items.f_42411_);
        player.m_6672_(InteractionHand.MAIN_HAND);
        player.f_19797_ = 0; // the glow is refreshed every 4 ticks
        Zombie first = zombie(level);
        first.m_7678_(0.0D, 0.0D, 10.0D, 0.0F, 0.0F);
        Zombie second = zombie(level);
        second.m_7678_(10.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        Scoreboard scoreboard = player.f_8924_.m_129896_();
        // An entity counts as marked when its string id is listed in any of the three aim teams.
        Predicate<Entity> marked = entity -> Stream.of("skills_aim_red", "skills_aim_yellow", "skills_aim_green")
                .map(scoreboard::m_83489_).anyMatch(team -> team != null && team.m_6809_().contains(entity.m_20149_()));
        // Aiming at the first zombie and then the second, with a tick after each, marks each one
        // in turn.
        for (Zombie aimed : List.of(first, second)) {
            player.m_7618_(EntityAnchorArgument.Anchor.EYES, aimed.m_146892_());
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            assertTrue(marked.test(aimed));
        }
        assertFalse(marked.test(first), "the enemy aimed away from leaves its aim team");
        // The second zombie is removed, and the next tick takes it out of its team.
        second.m_146870_();
        post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        assertFalse(marked.test(second), "so does one that is gone");
    }

    @Test
    void killsStartAFrenzyAndMayDoubleTheDrops() {
        unlock(player, 93, 51); // combat frenzy, mob drop rank 1
        Zombie zombie = zombie(level);
        kill(player, zombie);
        // The kill starts a frenzy effect lasting 100 ticks plus a second effect.
        assertEquals(100, player.m_21124_(MobEffects.f_19596_).m_19557_());
        assertNotNull(player.m_21124_(MobEffects.f_19600_));

        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(level, 0, 60, 0, new ItemStack(Items.f_42405_))));
        pin(player, roll -> roll < 0.04);
        post(new LivingDropsEvent(zombie, player.m_269291_().m_269075_(player), drops));
        // A roll under 0.04 appends a copy of the zombie's drop, giving two.
        assertEquals(2, drops.size());
        assertEquals(Items.f_42405_, drops.get(1).m_32055_().m_41720_());
    }

    @Test
    void aFrenzyOfThreeKillsRestsThirtySeconds() {
        unlock(player, 93);
        kill(player, zombie(level));
        kill(player, zombie(level));
        kill(player, zombie(level));
        // After three kills and 200 ticks, the 100-tick effect has run out and a new kill starts
        // nothing.
        ticks(level, 200);
        kill(player, zombie(level));
        assertNull(player.m_21124_(MobEffects.f_19596_), "resting");
        // At 600 ticks, 30 seconds at 20 ticks per second, a kill starts the frenzy again.
        ticks(level, 400);
        kill(player, zombie(level));
        assertNotNull(player.m_21124_(MobEffects.f_19596_));
    }

    @Test
    void forgedToolsLastLongerAndCookedFoodFeedsMore() {
        unlock(player, 65, 72); // forge rank 1, cooking rank 1
        ItemStack sword = new ItemStack(Items.f_42383_);
        pin(player, roll -> roll < 0.2);
        post(new PlayerEvent.ItemCraftedEvent(player, sword));
        // The forged bonus is the maximum damage times 0.05, rounded up.
        assertEquals((int) Math.ceil(sword.m_41776_() * 0.05), ForgeDurabilityHelper.getExtraDurability(sword));
        // A shift-click hands the event a copy: the bonus still reaches the new sword behind an older bonused one.
        player.m_150109_().f_35974_.set(0, sword);
        ItemStack landed = new ItemStack(Items.f_42383_);
        player.m_150109_().f_35974_.set(1, landed);
        pin(player, roll -> roll < 0.2);
        post(new PlayerEvent.ItemCraftedEvent(player, landed.m_41777_()));
        for (int tick = 0; tick < 2; tick++) {
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        // After two player ticks, the stack in slot 1 carries the same bonus as the sword in slot
        // 0.
        assertEquals(ForgeDurabilityHelper.getExtraDurability(sword), ForgeDurabilityHelper.getExtraDurability(landed));

        ItemStack beef = new ItemStack(COOKED_BEEF);
        post(new PlayerEvent.ItemSmeltedEvent(player, beef));
        assertEquals(1, beef.m_41783_().m_128451_("SkillsFoodExtraNutrition")); // ceil(8 * 0.03)
        player.m_36324_().m_38705_(10);
        post(new LivingEntityUseItemEvent.Finish(player, beef));
        // Finishing the food raises the food level from 10 to 11, the stored extra of 1.
        assertEquals(11, player.m_36324_().m_38702_());
    }

    @Test
    void openingADungeonChestMayTurnUpASeekerBottle() {
        unlock(player, 58); // seeker rank 1: 2%
        BlockPos pos = new BlockPos(0, 60, 0);
        RandomizableContainerBlockEntity chest = new RandomizableContainerBlockEntity(pos, 27,
                new ResourceLocation("chests/simple_dungeon"), seedWhere(roll -> roll > 0.5));
        level.m_151523_(chest);
        // The chest's own seed is chosen with a roll above 0.5, while the player's roll is pinned
        // under 0.015, below seeker rank 1's 2%.
        pin(player, roll -> roll < 0.015);
        post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));

        List<Item> found = new ArrayList<>();
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            if (!chest.m_8020_(slot).m_41619_()) {
                found.add(chest.m_8020_(slot).m_41720_());
            }
        }
        assertEquals(List.of(ForgeRegistries.ITEMS.getValue(new ResourceLocation("skills:combat_skill_bottle"))), found);
        // The chest's tag no longer holds LootTable after opening, so the table cannot roll twice.
        assertFalse(chest.m_187480_().m_128441_("LootTable"), "the table is used up");
    }
}
