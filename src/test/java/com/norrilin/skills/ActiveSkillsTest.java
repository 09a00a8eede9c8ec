/*
 * Tests the mod's active skills end to end on the shared host. Each test unlocks tree nodes
 * through SkillTreeTest.unlock and builds a small scene of blocks, zombies and dropped items. It
 * then posts the Forge events the game would fire and checks blocks, items on the ground, entity
 * values, stored skill data and what the player was told. field lays a stone floor before every
 * test, and the helpers here give zombies, block states by id, the items lying near the middle and
 * the text drawn on the HUD.
 */
package com.norrilin.skills;

import static com.norrilin.skills.SkillTreeTest.skills;
import static com.norrilin.skills.SkillTreeTest.stack;
import static com.norrilin.skills.SkillTreeTest.unlock;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrilin.skills.entity.PlayerCloneEntity;
import com.norrilin.skills.network.SkillNetworkHandler;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ActiveSkillsTest extends HostTest {
    Zombie zombie(double x, double z) {
        Zombie zombie = Zombie.TYPE.m_20615_(level);
        zombie.m_7678_(x, 0, z, 0, 0);
        level.m_7967_(zombie);
        return zombie;
    }

    /**
     * Looks up the block by its registry id and returns its m_49966_ state; an id without a
     * namespace, such as "stone", resolves to the minecraft namespace through ResourceLocation.
     */
    static BlockState block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id)).m_49966_();
    }

    BlockState at(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z));
    }

    void set(String id, int x, int y, int z) {
        level.m_7731_(new BlockPos(x, y, z), block(id), 3);
    }

    /**
     * Searches x and z from -30 to 30 and y from -5 to 10, which holds every scene these tests
     * build. Each item entity maps to its item's id, such as "minecraft:raw_iron".
     */
    List<String> itemsOnGround() {
        return level.m_6443_(ItemEntity.class, new AABB(-30, -5, -30, 30, 10, 30), e -> true).stream()
                .map(item -> ForgeRegistries.ITEMS.getKey(item.m_32055_().m_41720_()).toString()).toList();
    }

    void hold(String id) {
        player.m_8061_(EquipmentSlot.MAINHAND, stack(id));
    }

    /** A stone floor under a 33x33 field; the player stands sneaking at its middle, facing +z. */
    @BeforeEach
    void field() {
        // 33 by 33 blocks, from -16 to 16 on both axes at y -1, one layer below the y 0 where
        // scenes are placed.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                set("stone", x, -1, z);
            }
        }
        player.m_6853_(true);
        player.m_20260_(true);
    }

    @Test
    void sneakRightClickOnACropHarvestsTheGrownCropsAround() {
        // The clicked wheat is the m_52289_(3) one, and it stays as it was. The m_52289_(7) wheat
        // two blocks away and the m_52289_(7) carrots nine blocks away along z become their
        // m_52289_(0) states. So the click need not target a ripe crop, the reach is at least 9
        // blocks, and exactly two crops are counted.
        unlock(player, 14);
        CropBlock wheat = (CropBlock) ForgeRegistries.BLOCKS.getValue(new ResourceLocation("wheat"));
        CropBlock carrots = (CropBlock) ForgeRegistries.BLOCKS.getValue(new ResourceLocation("carrots"));
        level.m_7731_(new BlockPos(2, 0, 0), wheat.m_52289_(7), 3);
        level.m_7731_(new BlockPos(0, 0, 9), carrots.m_52289_(7), 3);
        level.m_7731_(new BlockPos(-2, 0, 0), wheat.m_52289_(3), 3);

        var click = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, new BlockPos(-2, 0, 0));
        // post returns true only when a handler cancelled the click, which the harvest must do.
        assertTrue(MinecraftForge.EVENT_BUS.post(click));

        assertEquals(wheat.m_52289_(0), at(2, 0, 0));
        assertEquals(carrots.m_52289_(0), at(0, 0, 9));
        assertEquals(wheat.m_52289_(3), at(-2, 0, 0));
        assertTrue(itemsOnGround().containsAll(List.of("minecraft:wheat", "minecraft:carrot")), itemsOnGround().toString());
        assertEquals(List.of("Harvested 2 crops"), told(player));
    }

    @Test
    void sneakRightClickWithASwordOpensABladeRiftAhead() {
        unlock(player, 1);
        hold("minecraft:wooden_sword");
        Zombie ahead = zombie(0.5, 7);
        Zombie aside = zombie(3.5, 7);

        // The zombie straight ahead at x 0.5, z 7 has its m_21223_ value drop from 20 to 15, while
        // the one 3 blocks to the side keeps 20, so the rift only hits a narrow line. The positive
        // combat_blade_rift entry in active_cooldowns shows that the cast started a cooldown.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)));

        assertEquals(15.0F, ahead.m_21223_());
        assertEquals(20.0F, aside.m_21223_());
        assertTrue(skills(player).m_128469_("active_cooldowns").m_128454_("combat_blade_rift") > 0);
    }

    @Test
    void sneakHitDashesBesideTheTargetAndChargesTheNextHit() {
        unlock(player, 2);
        hold("minecraft:wooden_sword");
        Zombie target = zombie(0.5, 10.5);

        // With the target at z 10.5, the player must land 1 to 1.5 blocks from it and stay at
        // height 0, with the checked effect applied. After that, the player's next 4-damage
        // LivingDamageEvent on the target is raised to 7.
        assertTrue(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target)));

        double distance = Math.sqrt(player.m_20280_(target));
        assertTrue(distance >= 1 && distance <= 1.5, "landed " + distance + " from the target");
        assertEquals(0.0, player.m_20186_());
        assertNotNull(player.m_21124_(MobEffects.f_19609_));
        LivingDamageEvent hit = new LivingDamageEvent(target, player.m_269291_().m_269075_(player), 4.0F);
        MinecraftForge.EVENT_BUS.post(hit);
        assertEquals(7.0F, hit.getAmount());
    }

    @Test
    void sneakBreakingOreOrALogTakesTheVeinOrTheTrunk() {
        // Breaking the iron at (3,0,0) must also take (3,1,0) and (4,1,1), so the vein follows
        // diagonal neighbours too. The coal at (2,1,0) touches the vein but stays, so only blocks
        // of the broken type are taken. The two extra blocks give two raw_iron drops, and the held
        // pickaxe's m_41773_ reads 2.
        unlock(player, 7, 10);
        hold("minecraft:wooden_pickaxe");
        set("iron_ore", 3, 0, 0);
        set("iron_ore", 3, 1, 0);
        set("iron_ore", 4, 1, 1);
        set("coal_ore", 2, 1, 0);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(new BlockPos(3, 0, 0), block("iron_ore"), player));
        assertEquals(block("air"), at(3, 1, 0));
        assertEquals(block("air"), at(4, 1, 1));
        assertEquals(block("coal_ore"), at(2, 1, 0));
        assertEquals(2, player.m_21205_().m_41773_());
        assertEquals(List.of("minecraft:raw_iron", "minecraft:raw_iron"), itemsOnGround());

        for (int y = 0; y < 4; y++) {
            set("oak_log", -3, y, 0);
        }
        set("oak_leaves", -3, 4, 0);
        // The trunk break is tried twice. With the pickaxe nothing above changes; with an axe the
        // logs at y 1 to 3 go and the leaves at y 4 stay. So the trunk skill depends on the held
        // tool and stops at the first block that is not a log.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(new BlockPos(-3, 0, 0), block("oak_log"), player));
        assertEquals(block("oak_log"), at(-3, 1, 0), "a pickaxe is no axe");
        hold("minecraft:wooden_axe");
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(new BlockPos(-3, 0, 0), block("oak_log"), player));
        for (int y = 1; y < 4; y++) {
            assertEquals(block("air"), at(-3, y, 0));
        }
        assertEquals(block("oak_leaves"), at(-3, 4, 0));
    }

    void shoot(Zombie target) {
        // The arrow is announced through EntityJoinLevelEvent before the impact, so join handlers
        // have seen it when ProjectileImpactEvent reports the hit.
        Arrow arrow = new Arrow(level, player);
        level.m_7967_(arrow);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(arrow, level));
        arrow.m_6021_(target.m_20185_(), 1, target.m_20189_() - 0.5); // it flew to the target
        MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(arrow, new EntityHitResult(target)));
    }

    @Test
    void hunterMarkAndBattleWhirlwindRideOnTheNextArrows() {
        // Archery level 4 is written straight into the skills tag. The first arrow after
        // archery_hunter_mark only stores the player's UUID under skills_hunter_owner and leaves
        // the target at 20. The second, after a right-click with the bow, takes the target from 20
        // to 10 and the zombie 2 blocks away from 20 to 14, and ends with the player within 4
        // blocks of the target, since the squared distance is below 16.
        unlock(player, 5, 18);
        skills(player).m_128405_("archery_level", 4);
        hold("minecraft:bow");
        Zombie target = zombie(0.5, 12.5);
        Zombie near = zombie(2.5, 12.5);

        SkillNetworkHandler.sendUseNamedSkill("archery_hunter_mark");
        shoot(target);
        assertEquals(player.m_20148_(), target.getPersistentData().m_128342_("skills_hunter_owner"));
        assertEquals(20.0F, target.m_21223_());

        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)));
        shoot(target);
        assertEquals(10.0F, target.m_21223_(), "4 for the mark, 6 for the whirlwind");
        assertEquals(14.0F, near.m_21223_());
        assertTrue(player.m_20280_(target) < 4 * 4, "the whirlwind carries the player to the hit");
    }

    @Test
    void shieldActivesReflectCounterAndGuard() {
        // All three shield actives are used before a single shield block. That block must leave
        // the shield undamaged, push the attacker standing at z 2.5 so the checked component of
        // its m_20184_ motion exceeds 1, and give it an effect. Afterwards, the player's 4-damage
        // hit on that attacker becomes 9, and 10 damage taken by the player becomes 6.5, compared
        // within 1e-4 to allow for float rounding.
        unlock(player, 16, 17, 20);
        hold("minecraft:wooden_sword");
        player.m_8061_(EquipmentSlot.OFFHAND, stack("minecraft:shield"));
        Zombie attacker = zombie(0.5, 2.5);
        for (String skill : List.of("defense_reflecting_shield", "combo_knightly_breakthrough", "defense_guard_stance")) {
            SkillNetworkHandler.sendUseNamedSkill(skill);
        }

        ShieldBlockEvent block = new ShieldBlockEvent(player);
        MinecraftForge.EVENT_BUS.post(block);
        assertFalse(block.shieldTakesDamage());
        assertTrue(attacker.m_20184_().f_82481_ > 1, "pushed away from the player");
        assertNotNull(attacker.m_21124_(MobEffects.f_19597_));

        LivingDamageEvent counter = new LivingDamageEvent(attacker, player.m_269291_().m_269075_(player), 4.0F);
        MinecraftForge.EVENT_BUS.post(counter);
        assertEquals(9.0F, counter.getAmount());
        LivingDamageEvent taken = new LivingDamageEvent(player, attacker.m_269291_().m_269333_(attacker), 10.0F);
        MinecraftForge.EVENT_BUS.post(taken);
        assertEquals(6.5F, taken.getAmount(), 1e-4);
    }

    @Test
    void mountainMagnetPullsFreshOreDropsUntilToggledOff() {
        unlock(player, 8);
        hold("minecraft:wooden_pickaxe");
        // Raw iron lies 6.5 blocks along +x and dirt 6.5 blocks along -x. After one right-click,
        // one player tick and one level tick, only the ore has moved towards x 0. A second
        // right-click turns the magnet off, and both changes are reported in chat.
        ItemEntity ore = new ItemEntity(level, 6.5, 0, 0.5, stack("minecraft:raw_iron"));
        ItemEntity dirt = new ItemEntity(level, -6.5, 0, 0.5, stack("minecraft:dirt"));
        level.m_7967_(ore);
        level.m_7967_(dirt);

        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        level.tick();
        assertTrue(ore.m_20185_() < 6.5, "pulled towards the player");
        assertEquals(-6.5, dirt.m_20185_());

        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        assertEquals(List.of("Mountain Magnet on: ore drops are pulled to you", "Mountain Magnet off"), told(player));
    }

    @Test
    void soulClonesFightForTheOwnerAndVanishWhenTheirTimeEnds() {
        // Three unlocked nodes give three clones. Each one holds the stone sword, out of the
        // wooden, stone and iron swords in slots 0 to 2. The HUD shows "10:00", which equals
        // 12,000 ticks at 20 ticks per second.
        unlock(player, 21, 89, 90);
        skills(player).m_128405_("combat_level", 4);
        player.m_150109_().f_35974_.set(0, stack("minecraft:wooden_sword"));
        player.m_150109_().f_35974_.set(1, stack("minecraft:stone_sword"));
        player.m_150109_().f_35974_.set(2, stack("minecraft:iron_sword"));
        player.m_8061_(EquipmentSlot.HEAD, stack("minecraft:iron_helmet"));

        SkillNetworkHandler.sendUseNamedSkill("combo_soul_clone");
        List<PlayerCloneEntity> clones = level.m_6443_(PlayerCloneEntity.class, new AABB(-9, -9, -9, 9, 9, 9), c -> true);
        assertEquals(3, clones.size());
        clones.forEach(clone -> assertEquals("minecraft:stone_sword", ForgeRegistries.ITEMS.getKey(clone.m_21205_().m_41720_()).toString()));
        assertTrue(hud().contains("10:00"), hud().toString());

        Zombie enemy = zombie(0.5, 8.5);
        // Damage the player deals to the enemy sets every clone's m_5448_ to that enemy. Damage
        // from a clone to its owner is cancelled, so post returns true, and m_6469_ reports false
        // when one clone hits another.
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(enemy, player.m_269291_().m_269075_(player), 1.0F));
        clones.forEach(clone -> assertEquals(enemy, clone.m_5448_()));
        PlayerCloneEntity first = clones.get(0);
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(player, first.m_269291_().m_269333_(first), 3.0F)));
        assertFalse(clones.get(1).m_6469_(first.m_269291_().m_269333_(first), 3.0F));
        assertFalse(first.m_6779_(player));

        // Saving a clone and loading the tag into a fresh entity must keep the owner, the
        // remaining ticks, the shown head item, the held item and the checked attribute value.
        CompoundTag saved = new CompoundTag();
        first.m_7380_(saved);
        PlayerCloneEntity loaded = SkillsMod.PLAYER_CLONE.get().m_20615_(level);
        loaded.m_7378_(saved);
        assertTrue(loaded.isOwnedBy(player));
        assertEquals(first.getRemainingTicks(), loaded.getRemainingTicks());
        assertEquals(first.getVisualArmorItem(EquipmentSlot.HEAD).m_41720_(), loaded.getVisualArmorItem(EquipmentSlot.HEAD).m_41720_());
        assertEquals(first.m_21205_().m_41720_(), loaded.m_21205_().m_41720_());
        assertEquals(first.m_21133_(Attributes.f_22281_), loaded.m_21133_(Attributes.f_22281_));

        // 12,000 level ticks use up the full 10-minute timer, after which every clone reports
        // m_213877_ true and no mm:ss text is left on the HUD.
        for (int tick = 0; tick < 12_000; tick++) {
            level.tick();
        }
        assertTrue(clones.stream().allMatch(PlayerCloneEntity::m_213877_));
        assertFalse(hud().stream().anyMatch(text -> text.matches("\\d\\d:\\d\\d")), hud().toString());
    }

    @Test
    void worldActivesNeedSneakingAndWaitForTheirCooldown() {
        // Without sneaking, breaking the ore leaves the second ore. With sneaking, the first break
        // starts Miner's Strike's cooldown, so after (4,0,0) is refilled a second break leaves it
        // standing with 15 s left. Right-clicking freshly set wheat is not cancelled and reports
        // no ripe crops, and the farming_fast_harvest cooldown stays 0, so a harvest that finds
        // nothing costs no cooldown.
        unlock(player, 7, 14);
        hold("minecraft:wooden_pickaxe");
        for (int x = 3; x <= 4; x++) {
            set("iron_ore", x, 0, 0);
        }
        player.m_20260_(false);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(new BlockPos(3, 0, 0), block("iron_ore"), player));
        assertEquals(block("iron_ore"), at(4, 0, 0), "no vein without sneaking");

        player.m_20260_(true);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(new BlockPos(3, 0, 0), block("iron_ore"), player));
        set("iron_ore", 4, 0, 0);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(new BlockPos(3, 0, 0), block("iron_ore"), player));
        assertEquals(block("iron_ore"), at(4, 0, 0), "no vein on cooldown");

        hold("minecraft:wooden_hoe");
        set("wheat", 1, 0, 1);
        var click = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, new BlockPos(1, 0, 1));
        assertFalse(MinecraftForge.EVENT_BUS.post(click), "a young field is no harvest");
        assertEquals(List.of("Miner's Strike is on cooldown: 15 s left", "No ripe crops nearby"), told(player));
        assertEquals(0, skills(player).m_128469_("active_cooldowns").m_128454_("farming_fast_harvest"));
    }

    @Test
    void moreSoulClonesComeWithTheirNodesAndANewCastReplacesTheOld() {
        // The first cast, with only node 21, gives one clone. After 6,000 ticks more nodes are
        // unlocked and the skill is cast again. The first clone must be gone, and three new ones
        // appear: two with the only sword, wooden, and the third with a bow.
        skills(player).m_128405_("combat_level", 4);
        player.m_150109_().f_35974_.set(0, stack("minecraft:wooden_sword"));
        unlock(player, 21);
        SkillNetworkHandler.sendUseNamedSkill("combo_soul_clone");
        List<PlayerCloneEntity> first = level.m_6443_(PlayerCloneEntity.class, new AABB(-9, -9, -9, 9, 9, 9), c -> true);
        assertEquals(1, first.size());

        for (int tick = 0; tick < 6000; tick++) {
            level.tick();
        }
        unlock(player, 89, 90, 91);
        SkillNetworkHandler.sendUseNamedSkill("combo_soul_clone");
        List<PlayerCloneEntity> clones = level.m_6443_(PlayerCloneEntity.class, new AABB(-9, -9, -9, 9, 9, 9), c -> true);
        assertTrue(first.get(0).m_213877_());
        assertEquals(3, clones.size());
        assertEquals(List.of("minecraft:wooden_sword", "minecraft:wooden_sword", "minecraft:bow"),
                clones.stream().map(c -> ForgeRegistries.ITEMS.getKey(c.m_21205_().m_41720_()).toString()).toList());
        clones.forEach(PlayerCloneEntity::m_146870_);
        assertTrue(hud().isEmpty(), "the last clone gone takes the timer down");
    }

    /**
     * Posts a crosshair overlay Post event into SkillTreeTest's Recorder and returns the text it
     * recorded; an empty list means no overlay text was drawn.
     */
    static List<String> hud() {
        SkillTreeTest.Recorder graphics = new SkillTreeTest.Recorder();
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(VanillaGuiOverlay.CROSSHAIR.type(), graphics, 0f));
        return graphics.text;
    }
}
