/*
 * Renders the client-side skills menu in three modes: a scaled list of skill rows with XP bars, a
 * scrolling list of unlock cards, and a pannable graph of skill-tree nodes. The tree is fixed data
 * built once in static arrays: node indices run from basic skills through combo, stat-rank and
 * extra nodes, TREE_NODE_PARENTS holds each node's prerequisite links and TREE_NODE_POSITIONS its
 * world offset from the tree centre. Every frame the render override reads levels, points and
 * unlocks live from ClientSkills, so none of that is cached here. Mouse press, drag and release
 * drive camera panning and a hold-to-charge unlock that advances in m_86600_ and ends in a
 * SkillTreeUnlockRequestPacket sent through SkillsNetwork, while a button sends
 * SkillPointPurchaseRequestPacket. The unlocksPage and skillTreePage flags choose which mode the
 * render, scroll and key overrides handle, and updateButtonLayout must run after either flips so
 * button sizes and visibility match.
 */
package com.norrilin.skills;

import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Holds per-instance view state only: scroll offsets, camera pan and scale, drag bookkeeping and
 * one in-flight unlock animation, so each new instance starts from field defaults on the page its
 * constructor picked.
 */
@OnlyIn(Dist.CLIENT)
public class SkillsScreen extends Screen {
    /**
     * Every texture lives in the "skills" namespace; where a *_SOURCE_* pair below is passed to
     * blitScaled as both region and texture size, the whole image is drawn and only its ratio to
     * the target rectangle matters.
     */
    private static final ResourceLocation SKILLS_PANEL_TEXTURE = new ResourceLocation("skills", "textures/gui/skills_panel.png");
    private static final ResourceLocation UNLOCKS_PANEL_TEXTURE = new ResourceLocation("skills", "textures/gui/unlocks_panel.png");
    private static final ResourceLocation SKILL_ROW_TEXTURE = new ResourceLocation("skills", "textures/gui/skill_row.png");
    private static final ResourceLocation UNLOCK_ICON_CELL_TEXTURE = new ResourceLocation("skills", "textures/gui/unlock_icon_cell.png");
    private static final ResourceLocation UNLOCK_TEXT_CELL_TEXTURE = new ResourceLocation("skills", "textures/gui/unlock_text_cell.png");
    private static final ResourceLocation XP_EMPTY_TEXTURE = new ResourceLocation("skills", "textures/gui/xp_empty.png");
    private static final ResourceLocation XP_FILL_TEXTURE = new ResourceLocation("skills", "textures/gui/xp_fill.png");
    private static final ResourceLocation SCROLL_TRACK_TEXTURE = new ResourceLocation("skills", "textures/gui/scroll_track.png");
    private static final ResourceLocation SCROLL_THUMB_TEXTURE = new ResourceLocation("skills", "textures/gui/scroll_thumb.png");
    private static final ResourceLocation BUTTON_NORMAL_TEXTURE = new ResourceLocation("skills", "textures/gui/button_normal.png");
    private static final ResourceLocation BUTTON_HOVER_TEXTURE = new ResourceLocation("skills", "textures/gui/button_hover.png");
    private static final ResourceLocation BUTTON_PRESSED_TEXTURE = new ResourceLocation("skills", "textures/gui/button_pressed.png");
    private static final ResourceLocation SKILL_TREE_SPACE_TEXTURE = new ResourceLocation("skills", "textures/gui/skill_tree/space_background.png");
    private static final ResourceLocation SKILL_TREE_BOTTOM_BAR_TEXTURE = new ResourceLocation("skills", "textures/gui/skill_tree/tree_bottom_bar.png");
    private static final ResourceLocation SKILL_TREE_POINTS_PANEL_TEXTURE = new ResourceLocation("skills", "textures/gui/skill_tree/tree_points_panel.png");
    private static final ResourceLocation SKILL_TREE_BUTTON_PANEL_TEXTURE = new ResourceLocation("skills", "textures/gui/skill_tree/tree_button_panel.png");
    private static final ResourceLocation SKILL_TREE_FRAME_BASIC_TEXTURE = new ResourceLocation("skills", "textures/gui/skill_tree/node_frame_basic.png");
    private static final ResourceLocation SKILL_TREE_FRAME_MEDIUM_TEXTURE = new ResourceLocation("skills", "textures/gui/skill_tree/node_frame_medium.png");
    private static final ResourceLocation SKILL_TREE_FRAME_CENTER_TEXTURE = new ResourceLocation("skills", "textures/gui/skill_tree/node_frame_center.png");
    private static final ResourceLocation SKILL_TREE_FRAME_ACTIVE_TEXTURE = new ResourceLocation("skills", "textures/gui/skill_tree/node_frame_active.png");
    /**
     * Logical size of the menu panel; every menu-page coordinate below is measured in this 384 by
     * 300 space and only becomes screen pixels through the pose scale applied in the render
     * override, which is why hover tests first convert the mouse back into it.
     */
    private static final int PANEL_WIDTH = 384;
    private static final int PANEL_HEIGHT = 300;
    /**
     * Pixel sizes handed to blitScaled for the tree art; the space background, for example, is
     * stretched from 1448 by 1086 to fill f_96543_ by f_96544_, so its aspect ratio is not kept
     * when the screen shape differs.
     */
    private static final int TREE_SPACE_SOURCE_WIDTH = 1448;
    private static final int TREE_SPACE_SOURCE_HEIGHT = 1086;
    private static final int TREE_BOTTOM_BAR_SOURCE_WIDTH = 2142;
    private static final int TREE_BOTTOM_BAR_SOURCE_HEIGHT = 201;
    private static final int TREE_POINTS_PANEL_SOURCE_WIDTH = 512;
    private static final int TREE_POINTS_PANEL_SOURCE_HEIGHT = 96;
    private static final int TREE_BUTTON_PANEL_SOURCE_WIDTH = 256;
    private static final int TREE_BUTTON_PANEL_SOURCE_HEIGHT = 96;
    /**
     * Frame textures are square; blitTreeFrame scales the 512-pixel source down to the computed
     * frame size, e.g. a 24-pixel frame draws under a pose scale of 24/512.
     */
    private static final int TREE_FRAME_SOURCE_SIZE = 512;
    /**
     * Base button size in panel units; updateButtonLayout multiplies these by the current menu or
     * HUD scale through scaled(), which never returns less than 1.
     */
    private static final int BUTTON_WIDTH = 104;
    private static final int BUTTON_HEIGHT = 22;
    /**
     * Vertical offset of the back and page buttons inside the 300-unit panel, placing them in its
     * bottom strip.
     */
    private static final int BUTTON_TOP = 255;
    /**
     * Tree-page button widths; TREE_BUTTON_WIDTH also sizes the tree toggle on the list pages,
     * where its 92 units starting at x 146 centre it on the panel's middle at x 192.
     */
    private static final int TREE_BUTTON_WIDTH = 92;
    private static final int TREE_BACK_BUTTON_WIDTH = 88;
    private static final int TREE_BUY_POINT_BUTTON_WIDTH = 98;
    /**
     * Width limit handed to wrapLine for tree tooltips, measured in unscaled font units.
     */
    private static final int TREE_TOOLTIP_MAX_WIDTH = 230;
    /**
     * Node icon sizes in world units; drawTreeNode multiplies them by treeScale and never lets the
     * result drop below 14 pixels, so at the minimum scale 0.13 a 22-unit icon (2.86 px) is still
     * drawn 14 pixels wide.
     */
    private static final int TREE_SKILL_ICON_SIZE = 22;
    private static final int TREE_COMBO_ICON_SIZE = 24;
    private static final int TREE_EXTRA_ICON_SIZE = 22;
    private static final int TREE_STAT_ICON_SIZE = 19;
    /**
     * Icon textures are 128 pixels square except stat icons at 64; the centre icon samples only a
     * 72-pixel square starting 28 pixels in, covering pixels 28 to 100 on each axis.
     */
    private static final int TREE_DEFAULT_TEXTURE_SOURCE_SIZE = 128;
    private static final int TREE_CENTER_ICON_SOURCE_INSET = 28;
    private static final int TREE_CENTER_ICON_SOURCE_SIZE = 72;
    private static final int TREE_STAT_TEXTURE_SOURCE_SIZE = 64;
    /**
     * Horizontal bounds, in panel units, for the skill rows and the unlock cards; the scrollbar at
     * SCROLL_LEFT lies right of both content areas and so outside their clip rectangles.
     */
    private static final int CONTENT_LEFT = 30;
    private static final int CONTENT_RIGHT = 348;
    private static final int SCROLL_LEFT = 358;
    private static final int UNLOCK_CONTENT_LEFT = 24;
    private static final int UNLOCK_CONTENT_RIGHT = 332;
    /**
     * Text scales below 1 shrink the font so names and XP counts fit inside the fixed-size row and
     * card textures.
     */
    private static final float SKILL_TEXT_SCALE = 0.82F;
    private static final float XP_TEXT_SCALE = 0.82F;
    private static final float UNLOCK_TITLE_SCALE = 0.82F;
    private static final float UNLOCK_TEXT_SCALE = 0.86F;
    /**
     * Both lists show a 190-unit window starting 50 units below the panel top; scrolling never
     * exceeds content height minus this view height.
     */
    private static final int SKILLS_TOP = 50;
    private static final int SKILLS_VIEW_HEIGHT = 190;
    /**
     * Skill rows are 32 units tall with a 7-unit gap, so n rows occupy 39n - 7 units; six rows
     * give 227 and allow 37 units of scroll.
     */
    private static final int SKILL_ROW_WIDTH = 312;
    private static final int SKILL_ROW_HEIGHT = 32;
    private static final int SKILL_ROW_GAP = 7;
    private static final int UNLOCKS_TOP = 50;
    private static final int UNLOCKS_VIEW_HEIGHT = 190;
    /**
     * Unlock card geometry: a 54-unit square icon cell, a 16-unit gap, then a nine-slice text cell
     * that is stretched to the card height.
     */
    private static final int UNLOCK_ICON_WIDTH = 54;
    private static final int UNLOCK_ICON_HEIGHT = 54;
    private static final int UNLOCK_ICON_GAP = 16;
    /**
     * The text cell image is 246 pixels wide but drawn 230 units wide; only its middle between the
     * two 18-pixel side slices is squeezed, from 210 to 194.
     */
    private static final int UNLOCK_TEXT_CELL_WIDTH = 230;
    private static final int UNLOCK_TEXT_CELL_SOURCE_WIDTH = 246;
    private static final int UNLOCK_TEXT_CELL_HEIGHT = 74;
    private static final int UNLOCK_TEXT_CELL_LEFT_SLICE = 18;
    private static final int UNLOCK_TEXT_CELL_RIGHT_SLICE = 18;
    /**
     * The text cell starts 6 units below the card top; unlockCardHeight adds these 6 units back so
     * the cell bottom lines up with the card bottom.
     */
    private static final int UNLOCK_TEXT_CELL_Y_OFFSET = 6;
    private static final int UNLOCK_TEXT_TOP_SLICE = 18;
    private static final int UNLOCK_TEXT_BOTTOM_SLICE = 18;
    /**
     * Cards are separated by 10 units and each wrapped text line advances 13 units; lines are
     * wrapped at 220 font units before the 0.86 text scale is applied.
     */
    private static final int UNLOCK_CARD_GAP = 10;
    private static final int UNLOCK_LINE_HEIGHT = 13;
    private static final int UNLOCK_TEXT_WIDTH = 220;
    /**
     * The empty bar is an 82 by 9 image drawn at 80 by 7, and the fill a 78 by 7 image drawn up to
     * 76 by 5 starting two units in and one down, so the fill sits inside the bar's border.
     */
    private static final int XP_SOURCE_WIDTH = 82;
    private static final int XP_SOURCE_HEIGHT = 9;
    private static final int XP_FILL_SOURCE_WIDTH = 78;
    private static final int XP_FILL_SOURCE_HEIGHT = 7;
    private static final int XP_WIDTH = 80;
    private static final int XP_HEIGHT = 7;
    private static final int XP_FILL_WIDTH = 76;
    private static final int XP_FILL_HEIGHT = 5;
    /**
     * Wheel and arrow-key scrolling move 18 units per step; the track is 8 units wide and the
     * thumb 10, drawn one unit further left so it overhangs the track by a unit on each side.
     */
    private static final int SCROLL_STEP = 18;
    private static final int SCROLL_TRACK_WIDTH = 8;
    private static final int SCROLL_TRACK_SOURCE_HEIGHT = 196;
    private static final int SCROLL_THUMB_WIDTH = 10;
    private static final int SCROLL_THUMB_SOURCE_HEIGHT = 38;
    private static final int SCROLL_THUMB_MIN_HEIGHT = 24;

    /**
     * Screen supplied by the caller; the back button passes it to f_96541_.m_91152_, so it is what
     * gets shown when this screen's back button is used.
     */
    private final Screen parent;
    /**
     * Page flags: the page and tree buttons clear the other flag whenever they toggle theirs, so
     * at most one is true after any press; with both false the skill list is shown.
     */
    private boolean unlocksPage;
    /**
     * Scroll offsets in panel units, one per list, kept separately so switching pages returns to
     * the previous position; both are reclamped before use.
     */
    private int skillsScroll;
    private int unlockScroll;
    /**
     * Buttons built in m_7856_; updateButtonLayout resizes, moves and shows or hides them for
     * whichever page is active.
     */
    private TextureButton backButton;
    private TextureButton pageButton;
    private TextureButton treeButton;
    private TextureButton buyPointButton;
    private boolean skillTreePage;
    /**
     * Camera bookkeeping: the stored viewport size starts at -1 so the first centerTreeCamera call
     * always picks a fresh scale and centre, and any later change of f_96543_ or f_96544_
     * re-centres the camera.
     */
    private boolean treeCameraInitialized;
    private int treeCameraViewportWidth = -1;
    private int treeCameraViewportHeight = -1;
    /**
     * True from a left press inside the tree view until release, whether or not the pointer moves;
     * treeDragMoved turns true only once the pointer has travelled TREE_DRAG_THRESHOLD pixels from
     * the press.
     */
    private boolean treeDragging;
    /**
     * Screen position of the world origin in pixels; a world point maps to treePanX + worldX *
     * treeScale, and clampTreeCamera rounds both values to whole pixels.
     */
    private double treePanX;
    private double treePanY;
    /**
     * World-to-screen scale; only centerTreeCamera assigns it, from defaultTreeScale, so it always
     * lies within 0.13 to 0.46.
     */
    private double treeScale = 1.0;
    /**
     * treeLastMouse* is where the last applied pan step ended, while treePressMouse* is the press
     * point that the drag threshold is measured from.
     */
    private double treeLastMouseX;
    private double treeLastMouseY;
    private double treePressMouseX;
    private double treePressMouseY;
    private boolean treeDragMoved;
    /**
     * Node under the pointer at press time, or -1; the release handler only sends an unlock when
     * the release lands on this same node.
     */
    private int treePressedNode = -1;
    /**
     * Single unlock animation slot: -1 means idle, and while a node occupies it
     * canAnimateTreeUnlock refuses to start another charge.
     */
    private int treeUnlockAnimatingNode = -1;
    /**
     * Charge ticks counted while the mouse is held, up to TREE_UNLOCK_ANIMATION_TICKS;
     * treeUnlockVisualHoldTick instead counts ticks after the request was sent.
     */
    private int treeUnlockAnimationTick;
    private int treeUnlockVisualHoldTick;
    /**
     * treeUnlockRequestSent switches the animation from charging to waiting for the server;
     * treeUnlockHolding must stay true for charging to continue; treeUnlockCompletedDuringPress
     * stops the release handler from sending a second request for a charge that already completed.
     */
    private boolean treeUnlockRequestSent;
    private boolean treeUnlockHolding;
    private boolean treeUnlockCompletedDuringPress;
    /**
     * Offset and scale of the menu panel for the current frame, stored so enableMenuScissor can
     * convert panel coordinates into screen coordinates; the scale is reset to 1.0 once the panel
     * pass ends.
     */
    private double menuRenderScale = 1.0;
    private int menuRenderX;
    private int menuRenderY;
    /**
     * Icon ids for the 18 basic nodes, three per branch in TREE_BRANCH_IDS order, so node index =
     * branch * 3 + tier; each id also forms its translation keys and its texture name under
     * skill_tree/basic.
     */
    private static final String[] TREE_BASIC_ICONS = {
            "combat_instinct",
            "combat_blade_rift",
            "combat_dash",
            "archery_eagle_eye",
            "archery_homing_arrow",
            "archery_hunter_mark",
            "mining_ore_sense",
            "mining_miner_strike",
            "mining_mountain_magnet",
            "woodcutting_forest_hearing",
            "woodcutting_root_cut",
            "woodcutting_forest_spirit",
            "farming_expert_farmer",
            "farming_living_soil",
            "farming_fast_harvest",
            "defense_sturdy_armor",
            "defense_guard_stance",
            "defense_reflecting_shield"
    };
    /**
     * Combo node ids; node index is TREE_BASIC_COUNT plus the array position, matching the
     * TREE_COMBO_* constants, and textures come from skill_tree/combo.
     */
    private static final String[] TREE_COMBO_ICONS = {
            "combat_archery_battle_whirlwind",
            "combat_woodcutting_berserker_axe",
            "combat_defense_knightly_breakthrough",
            "combat_defense_soul_clone",
            "woodcutting_farming_wild_garden"
    };
    /**
     * Extra node ids; node index is TREE_EXTRA_START plus the array position, and repeated ids are
     * successive levels of one skill that share texture and name, told apart by level-numbered
     * keys in extraSkillDetails.
     */
    private static final String[] TREE_EXTRA_ICONS = {
            "agility_light_step",
            "agility_cat_landing",
            "agility_cat_landing",
            "agility_cat_landing",
            "agility_cat_landing",
            "agility_danger_instinct",
            "agility_danger_instinct",
            "agility_danger_instinct",
            "agility_danger_instinct",
            "agility_danger_instinct",
            "soul_clone_second",
            "soul_clone_third",
            "soul_clone_archer",
            "soul_clone_full_damage",
            "combat_frenzy",
            "iron_endurance",
            "last_chance",
            "deep_miner",
            "hidden_deposits",
            "shaft_master",
            "berserk"
    };
    /**
     * Branch ids used in translation keys; their order fixes which three basic indices belong to
     * each branch.
     */
    private static final String[] TREE_BRANCH_IDS = {
            "combat",
            "archery",
            "mining",
            "woodcutting",
            "farming",
            "defense"
    };
    /**
     * Half extents of the tree world; treeWorldWidth and treeWorldHeight add 282 to twice these,
     * giving a 4882 by 3282 world whose centre (2441, 1641) is the origin all node offsets are
     * measured from.
     */
    private static final int TREE_LAYOUT_HALF_WIDTH = 2300;
    private static final int TREE_LAYOUT_HALF_HEIGHT = 1500;
    /**
     * Every authored offset is multiplied by these factors in setTreeNodePosition, e.g. (0, -160)
     * becomes (0, -200).
     */
    private static final double TREE_NODE_SPREAD_X = 1.3;
    private static final double TREE_NODE_SPREAD_Y = 1.25;
    private static final int TREE_GRID_SPACING = 160;
    /**
     * Bounds for the automatic tree scale; on small windows the fit from defaultTreeScale falls
     * below 0.13 and is raised to it, so the tree then needs panning to see all of it.
     */
    private static final double TREE_MIN_SCALE = 0.13;
    private static final double TREE_MAX_SCALE = 0.46;
    /**
     * Link thickness in world units, multiplied by treeScale and floored at one pixel in
     * drawTreeLine.
     */
    private static final int TREE_LINE_THICKNESS = 2;
    /**
     * Pointer travel in pixels, compared as a squared distance, before a press turns into a pan;
     * moving 3 right and 3 down (18 >= 16) already counts.
     */
    private static final double TREE_DRAG_THRESHOLD = 4.0;
    /**
     * Ticks of holding needed before the unlock request is sent, and ticks the node stays visually
     * revealed afterwards while waiting for ClientSkills to confirm it.
     */
    private static final int TREE_UNLOCK_ANIMATION_TICKS = 34;
    private static final int TREE_UNLOCK_VISUAL_HOLD_TICKS = 12;
    /**
     * Icon size of the centre node and minimum icon size of outer keystone nodes, both in world
     * units.
     */
    private static final int TREE_CENTER_ICON_SIZE = 64;
    private static final int TREE_OUTER_KEYSTONE_ICON_SIZE = 28;
    /**
     * Basic nodes cost 1, 2 and 2 points by tier; combo nodes cost 3, except the berserker axe
     * combo, which treeSkillCost prices at the tier-three basic cost.
     */
    private static final int TREE_BASIC_COUNT = 18;
    private static final int TREE_COMBO_COST = 3;
    private static final int[] TREE_BASIC_COSTS = {1, 2, 2};
    /**
     * Derived index ranges: with 18 basic and 5 combo nodes, stat nodes run from 23 through 78 (8
     * types times 7 ranks) and extras from 79, for 100 nodes in all.
     */
    private static final int TREE_STAT_START = TREE_BASIC_COUNT + TREE_COMBO_ICONS.length;
    private static final int TREE_STAT_TYPE_COUNT = 8;
    private static final int TREE_STAT_RANK_COUNT = 7;
    /**
     * Ranks below 5 are gray (cost 1, gray_N textures); ranks 5 and 6 are gold (cost 2, medium
     * frame, gold_N textures).
     */
    private static final int TREE_STAT_GRAY_RANK_COUNT = 5;
    private static final int TREE_STAT_NODE_COUNT = TREE_STAT_TYPE_COUNT * TREE_STAT_RANK_COUNT;
    private static final int TREE_EXTRA_START = TREE_STAT_START + TREE_STAT_NODE_COUNT;
    private static final int TREE_NODE_COUNT = TREE_EXTRA_START + TREE_EXTRA_ICONS.length;
    /**
     * Stat type indices, also the row index into TREE_STAT_IDS and TREE_STAT_VALUES; a stat node's
     * index is TREE_STAT_START + type * 7 + rank.
     */
    private static final int TREE_STAT_SPEED = 0;
    private static final int TREE_STAT_MINING = 1;
    private static final int TREE_STAT_DAMAGE = 2;
    private static final int TREE_STAT_LUCK = 3;
    private static final int TREE_STAT_MOB_DROP = 4;
    private static final int TREE_STAT_SEEKER = 5;
    private static final int TREE_STAT_FORGE = 6;
    private static final int TREE_STAT_COOKING = 7;
    /**
     * Skill indices for level requirements; they index TREE_REQUIREMENT_SKILL_IDS for display
     * names and are passed straight to ClientSkills.getLevel.
     */
    private static final int TREE_REQ_COMBAT = 0;
    private static final int TREE_REQ_ARCHERY = 1;
    private static final int TREE_REQ_MINING = 2;
    private static final int TREE_REQ_WOODCUTTING = 3;
    private static final int TREE_REQ_FARMING = 4;
    private static final int TREE_REQ_DEFENSE = 5;
    /**
     * Level thresholds by step; treeRequirementLevel clamps the step to 0..7, so step 3 means
     * level 16 and any step past 7 means 50.
     */
    private static final int[] TREE_LEVEL_REQUIREMENT_STEPS = {0, 5, 10, 16, 23, 30, 40, 50};
    private static final String[] TREE_REQUIREMENT_SKILL_IDS = {
            "combat",
            "archery",
            "mining",
            "woodcutting",
            "farming",
            "defense"
    };
    /**
     * The centre node and the first combat basic node share index 0, so node 0 is drawn with the
     * combat_instinct icon at the world centre and has no parents.
     */
    private static final int TREE_CENTER_NODE = 0;
    private static final int TREE_BASIC_COMBAT = 0;
    private static final int TREE_BASIC_ARCHERY = 3;
    private static final int TREE_BASIC_MINING = 6;
    private static final int TREE_BASIC_WOODCUTTING = 9;
    private static final int TREE_BASIC_FARMING = 12;
    private static final int TREE_BASIC_DEFENSE = 15;
    /**
     * Tiers two and three of each branch sit directly after that branch's basic index.
     */
    private static final int TREE_COMBAT_BLADE_RIFT = TREE_BASIC_COMBAT + 1;
    private static final int TREE_COMBAT_DASH = TREE_BASIC_COMBAT + 2;
    private static final int TREE_ARCHERY_HOMING_ARROW = TREE_BASIC_ARCHERY + 1;
    private static final int TREE_ARCHERY_HUNTER_MARK = TREE_BASIC_ARCHERY + 2;
    private static final int TREE_MINING_MINER_STRIKE = TREE_BASIC_MINING + 1;
    private static final int TREE_MINING_MOUNTAIN_MAGNET = TREE_BASIC_MINING + 2;
    private static final int TREE_WOODCUTTING_ROOT_CUT = TREE_BASIC_WOODCUTTING + 1;
    private static final int TREE_WOODCUTTING_FOREST_SPIRIT = TREE_BASIC_WOODCUTTING + 2;
    private static final int TREE_FARMING_LIVING_SOIL = TREE_BASIC_FARMING + 1;
    private static final int TREE_FARMING_FAST_HARVEST = TREE_BASIC_FARMING + 2;
    private static final int TREE_DEFENSE_GUARD_STANCE = TREE_BASIC_DEFENSE + 1;
    private static final int TREE_DEFENSE_REFLECTING_SHIELD = TREE_BASIC_DEFENSE + 2;
    /**
     * Combo node indices follow directly after the 18 basic nodes.
     */
    private static final int TREE_COMBO_ARCHERY_WHIRLWIND = TREE_BASIC_COUNT;
    private static final int TREE_COMBO_BERSERKER_AXE = TREE_BASIC_COUNT + 1;
    private static final int TREE_COMBO_KNIGHTLY_BREAKTHROUGH = TREE_BASIC_COUNT + 2;
    private static final int TREE_COMBO_SOUL_CLONE = TREE_BASIC_COUNT + 3;
    private static final int TREE_COMBO_WILD_GARDEN = TREE_BASIC_COUNT + 4;
    /**
     * Point costs for gray and gold stat ranks.
     */
    private static final int TREE_STAT_GRAY_COST = 1;
    private static final int TREE_STAT_GOLD_COST = 2;
    /**
     * Stat ids in TREE_STAT_* order; they form the stat translation keys and texture names.
     */
    private static final String[] TREE_STAT_IDS = {
            "speed",
            "mining",
            "damage",
            "luck",
            "mob_drop",
            "seeker",
            "forge",
            "cooking"
    };
    /**
     * Bonus fraction per stat type (rows, TREE_STAT_* order) and rank (columns); statSkillDetails
     * shows it as a rounded whole percent, e.g. 0.05 becomes 5.
     */
    private static final double[][] TREE_STAT_VALUES = {
            {0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05},
            {0.02, 0.02, 0.02, 0.02, 0.02, 0.05, 0.05},
            {0.05, 0.05, 0.05, 0.05, 0.05, 0.10, 0.10},
            {0.02, 0.02, 0.02, 0.02, 0.02, 0.05, 0.05},
            {0.05, 0.05, 0.05, 0.05, 0.05, 0.10, 0.10},
            {0.02, 0.02, 0.02, 0.02, 0.02, 0.05, 0.05},
            {0.05, 0.05, 0.05, 0.05, 0.05, 0.10, 0.10},
            {0.03, 0.03, 0.03, 0.03, 0.03, 0.05, 0.05}
    };
    private static final int[][] TREE_BRANCH_POSITIONS = {
            {-72, 34, -145, 68, -217, 101},
            {-69, -40, -139, -80, -208, -120},
            {-75, 0, -150, 0, -225, 0},
            {-55, -95, -110, -190, -165, -285},
            {85, 49, 170, 98, 255, 147},
            {74, -52, 148, -104, 222, -156}
    };
    private static final int[][] TREE_COMBO_POSITIONS = {
            {-290, 135},
            {-220, -380},
            {296, -208},
            {230, -45},
            {300, 300}
    };
    private static final int[][][] TREE_STAT_POSITIONS = new int[][][]{
            {{0, 65}, {0, 130}, {0, 195}, {0, 260}, {0, 325}, {0, 390}, {0, 455}},
            {{-300, 0}, {-375, 0}, {-450, 0}, {-525, 0}, {-600, 0}, {-675, 0}, {-750, 0}},
            {{0, -360}, {0, -300}, {0, -240}, {0, -180}, {0, -120}, {0, -60}, {0, 0}},
            {{-95, 80}, {-95, 140}, {-95, 200}, {-95, 260}, {-95, 320}, {-95, 380}, {-95, 440}},
            {{95, 30}, {190, 60}, {285, 90}, {380, 120}, {475, 150}, {570, 180}, {665, 210}},
            {{95, -25}, {190, -50}, {285, -75}, {380, -100}, {475, -125}, {570, -150}, {665, -175}},
            {{45, -65}, {90, -130}, {135, -195}, {180, -260}, {225, -325}, {270, -390}, {315, -455}},
            {{45, 70}, {90, 140}, {135, 210}, {180, 280}, {225, 350}, {270, 420}, {315, 490}}
    };
    private static final int[][] TREE_EXTRA_POSITIONS = {
            {-90, 100},
            {-180, 200},
            {-270, 300},
            {-360, 400},
            {-450, 500},
            {-190, 100},
            {-290, 100},
            {-390, 100},
            {-490, 100},
            {-590, 100},
            {312, 14},
            {394, 73},
            {476, 132},
            {558, 191}
    };
    /**
     * Extra node indices in TREE_EXTRA_ICONS order, from 79 for light step through 99 for berserk.
     */
    private static final int TREE_AGILITY_LIGHT_STEP = TREE_EXTRA_START;
    private static final int TREE_AGILITY_CAT_LANDING_1 = TREE_EXTRA_START + 1;
    private static final int TREE_AGILITY_CAT_LANDING_2 = TREE_EXTRA_START + 2;
    private static final int TREE_AGILITY_CAT_LANDING_3 = TREE_EXTRA_START + 3;
    private static final int TREE_AGILITY_CAT_LANDING_4 = TREE_EXTRA_START + 4;
    private static final int TREE_AGILITY_DANGER_INSTINCT_1 = TREE_EXTRA_START + 5;
    private static final int TREE_AGILITY_DANGER_INSTINCT_2 = TREE_EXTRA_START + 6;
    private static final int TREE_AGILITY_DANGER_INSTINCT_3 = TREE_EXTRA_START + 7;
    private static final int TREE_AGILITY_DANGER_INSTINCT_4 = TREE_EXTRA_START + 8;
    private static final int TREE_AGILITY_DANGER_INSTINCT_5 = TREE_EXTRA_START + 9;
    private static final int TREE_SOUL_CLONE_SECOND = TREE_EXTRA_START + 10;
    private static final int TREE_SOUL_CLONE_THIRD = TREE_EXTRA_START + 11;
    private static final int TREE_SOUL_CLONE_ARCHER = TREE_EXTRA_START + 12;
    private static final int TREE_SOUL_CLONE_FULL_DAMAGE = TREE_EXTRA_START + 13;
    private static final int TREE_COMBAT_FRENZY = TREE_EXTRA_START + 14;
    private static final int TREE_IRON_ENDURANCE = TREE_EXTRA_START + 15;
    private static final int TREE_LAST_CHANCE = TREE_EXTRA_START + 16;
    private static final int TREE_DEEP_MINER = TREE_EXTRA_START + 17;
    private static final int TREE_HIDDEN_DEPOSITS = TREE_EXTRA_START + 18;
    private static final int TREE_SHAFT_MASTER = TREE_EXTRA_START + 19;
    private static final int TREE_BERSERK = TREE_EXTRA_START + 20;
    private static final int TREE_BRANCH_COMBAT = 0;
    private static final int TREE_BRANCH_ARCHERY = 1;
    private static final int TREE_BRANCH_MINING = 2;
    private static final int TREE_BRANCH_WOODCUTTING = 3;
    private static final int TREE_BRANCH_FARMING = 4;
    private static final int TREE_BRANCH_DEFENSE = 5;
    private static final int[][] TREE_COMBO_BRANCHES = {
            {TREE_BRANCH_COMBAT, TREE_BRANCH_ARCHERY},
            {TREE_BRANCH_COMBAT, TREE_BRANCH_WOODCUTTING},
            {TREE_BRANCH_COMBAT, TREE_BRANCH_DEFENSE},
            {TREE_BRANCH_COMBAT, TREE_BRANCH_DEFENSE},
            {TREE_BRANCH_WOODCUTTING, TREE_BRANCH_FARMING}
    };
    /**
     * Built during static initialization in declaration order; these two must stay below the
     * constants they read, because TREE_STAT_START, TREE_EXTRA_START and the extra indices are
     * computed from array lengths at class load and would still read 0 if evaluated earlier.
     */
    private static final int[][] TREE_NODE_PARENTS = buildTreeNodeParents();
    private static final int[][] TREE_NODE_POSITIONS = buildTreeNodePositions();

    /**
     * Builds the prerequisite graph: every node starts with an empty parent array, then each chain
     * links its first node to a start parent and each later node to the one before it. Side
     * branches hang off chain ends or combo nodes, e.g. the damage stat chain starts under the
     * whirlwind combo that ends the combat stem. A node that no chain lists keeps zero parents and
     * therefore counts as reachable.
     */
    private static int[][] buildTreeNodeParents() {
        int[][] parents = new int[TREE_NODE_COUNT][];
        for (int i = 0; i < parents.length; i++) {
            parents[i] = new int[0];
        }

        // Combat stem from the centre: blade rift (1), dash (2), combat frenzy (93), berserk (99),
        // then the whirlwind combo (18).
        int[] combatStem = {
                TREE_COMBAT_BLADE_RIFT,
                TREE_COMBAT_DASH,
                TREE_COMBAT_FRENZY,
                TREE_BERSERK,
                TREE_COMBO_ARCHERY_WHIRLWIND
        };
        // The seven damage-stat ranks, indices 37 to 43.
        int[] damageBranch = {
                TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT,
                TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 1,
                TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 2,
                TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 3,
                TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 4,
                TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 5,
                TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 6
        };
        int[] archeryBranch = {
                TREE_BASIC_ARCHERY,
                TREE_ARCHERY_HOMING_ARROW,
                TREE_SHAFT_MASTER,
                TREE_ARCHERY_HUNTER_MARK
        };
        int[] defenseStem = {
                TREE_BASIC_DEFENSE,
                TREE_IRON_ENDURANCE,
                TREE_DEFENSE_GUARD_STANCE,
                TREE_LAST_CHANCE,
                TREE_DEFENSE_REFLECTING_SHIELD,
                TREE_COMBO_KNIGHTLY_BREAKTHROUGH
        };
        int[] soulBranch = {
                TREE_COMBO_SOUL_CLONE,
                TREE_SOUL_CLONE_SECOND,
                TREE_SOUL_CLONE_THIRD,
                TREE_SOUL_CLONE_ARCHER,
                TREE_SOUL_CLONE_FULL_DAMAGE
        };
        int[] speedBranch = {
                TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT,
                TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 1,
                TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 2,
                TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 3,
                TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 4,
                TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 5,
                TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 6
        };
        int[] agilityStem = {
                TREE_AGILITY_LIGHT_STEP,
                TREE_AGILITY_CAT_LANDING_1,
                TREE_AGILITY_CAT_LANDING_2,
                TREE_AGILITY_CAT_LANDING_3,
                TREE_AGILITY_CAT_LANDING_4
        };
        int[] dangerBranch = {
                TREE_AGILITY_DANGER_INSTINCT_1,
                TREE_AGILITY_DANGER_INSTINCT_2,
                TREE_AGILITY_DANGER_INSTINCT_3,
                TREE_AGILITY_DANGER_INSTINCT_4,
                TREE_AGILITY_DANGER_INSTINCT_5
        };
        int[] luckBranch = {
                TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT,
                TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 1,
                TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 2,
                TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 3,
                TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 4,
                TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 5,
                TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 6
        };
        int[] mobDropBranch = {
                TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT,
                TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 1,
                TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 2,
                TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 3,
                TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 4,
                TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 5,
                TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 6
        };
        int[] seekerBranch = {
                TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT,
                TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 1,
                TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 2,
                TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 3,
                TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 4,
                TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 5,
                TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 6
        };
        int[] miningStem = {
                TREE_BASIC_MINING,
                TREE_MINING_MINER_STRIKE,
                TREE_MINING_MOUNTAIN_MAGNET,
                TREE_DEEP_MINER,
                TREE_HIDDEN_DEPOSITS
        };
        int[] miningBranch = {
                TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT,
                TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 1,
                TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 2,
                TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 3,
                TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 4,
                TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 5,
                TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 6
        };
        int[] forgeBranch = {
                TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT,
                TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 1,
                TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 2,
                TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 3,
                TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 4,
                TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 5,
                TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 6
        };
        int[] harvestBranch = {
                TREE_BASIC_WOODCUTTING,
                TREE_WOODCUTTING_ROOT_CUT,
                TREE_COMBO_BERSERKER_AXE,
                TREE_BASIC_FARMING,
                TREE_FARMING_LIVING_SOIL,
                TREE_FARMING_FAST_HARVEST
        };
        int[] cookingBranch = {
                TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT,
                TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 1,
                TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 2,
                TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 3,
                TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 4,
                TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 5,
                TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 6
        };

        // Six chains start at the centre; every other chain attaches to a chain end or to a combo
        // node, and addTreeParent would merge any repeated link into one entry.
        linkTreeChain(parents, TREE_CENTER_NODE, combatStem);
        linkTreeChain(parents, TREE_COMBO_ARCHERY_WHIRLWIND, damageBranch);
        linkTreeChain(parents, TREE_COMBO_ARCHERY_WHIRLWIND, archeryBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, defenseStem);
        linkTreeChain(parents, TREE_COMBO_KNIGHTLY_BREAKTHROUGH, soulBranch);
        linkTreeChain(parents, TREE_COMBO_KNIGHTLY_BREAKTHROUGH, speedBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, agilityStem);
        linkTreeChain(parents, TREE_AGILITY_CAT_LANDING_4, dangerBranch);
        linkTreeChain(parents, TREE_AGILITY_CAT_LANDING_4, luckBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, mobDropBranch);
        // Seeker ranks continue from the last mob-drop rank, index 23 + 4 * 7 + 6 = 57.
        linkTreeChain(parents, TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + (TREE_STAT_RANK_COUNT - 1), seekerBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, miningStem);
        linkTreeChain(parents, TREE_HIDDEN_DEPOSITS, miningBranch);
        linkTreeChain(parents, TREE_HIDDEN_DEPOSITS, forgeBranch);
        linkTreeChain(parents, TREE_CENTER_NODE, harvestBranch);
        linkTreeChain(parents, TREE_FARMING_FAST_HARVEST, cookingBranch);
        return parents;
    }

    /**
     * Assigns each node a world offset from the tree centre, scaled by the spread factors; any
     * node not listed, and each removed node, stays at (0, 0).
     */
    private static int[][] buildTreeNodePositions() {
        int[][] positions = new int[TREE_NODE_COUNT][2];
        setTreeNodePosition(positions, TREE_CENTER_NODE, 0, 0);

        // Combat stem straight up: blade rift at (0, -160) ends at (0, -200) after the 1.25
        // vertical spread.
        setTreeNodePositions(positions,
                new int[]{TREE_COMBAT_BLADE_RIFT, TREE_COMBAT_DASH, TREE_COMBAT_FRENZY, TREE_BERSERK, TREE_COMBO_ARCHERY_WHIRLWIND},
                new int[][]{{0, -160}, {0, -310}, {0, -460}, {0, -610}, {0, -760}});
        setTreeNodePositions(positions,
                new int[]{
                        TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT,
                        TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 1,
                        TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 2,
                        TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 3,
                        TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 4,
                        TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 5,
                        TREE_STAT_START + TREE_STAT_DAMAGE * TREE_STAT_RANK_COUNT + 6
                },
                new int[][]{{-170, -760}, {-340, -760}, {-510, -760}, {-680, -760}, {-850, -760}, {-1020, -760}, {-1190, -760}});
        setTreeNodePositions(positions,
                new int[]{TREE_BASIC_ARCHERY, TREE_ARCHERY_HOMING_ARROW, TREE_SHAFT_MASTER, TREE_ARCHERY_HUNTER_MARK},
                new int[][]{{-170, -900}, {-340, -1020}, {-510, -1020}, {-680, -1020}});
        setTreeNodePositions(positions,
                new int[]{TREE_BASIC_DEFENSE, TREE_IRON_ENDURANCE, TREE_DEFENSE_GUARD_STANCE, TREE_LAST_CHANCE, TREE_DEFENSE_REFLECTING_SHIELD, TREE_COMBO_KNIGHTLY_BREAKTHROUGH},
                new int[][]{{170, -130}, {340, -260}, {510, -390}, {680, -520}, {850, -650}, {1020, -650}});
        setTreeNodePositions(positions,
                new int[]{TREE_COMBO_SOUL_CLONE, TREE_SOUL_CLONE_SECOND, TREE_SOUL_CLONE_THIRD, TREE_SOUL_CLONE_ARCHER, TREE_SOUL_CLONE_FULL_DAMAGE},
                new int[][]{{1190, -650}, {1360, -650}, {1530, -650}, {1530, -500}, {1360, -500}});
        setTreeNodePositions(positions,
                new int[]{
                        TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT,
                        TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 1,
                        TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 2,
                        TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 3,
                        TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 4,
                        TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 5,
                        TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 6
                },
                new int[][]{{1020, -1020}, {1190, -1020}, {1360, -1020}, {1530, -1020}, {1530, -860}, {1360, -860}, {1190, -860}});
        setTreeNodePositions(positions,
                new int[]{TREE_AGILITY_LIGHT_STEP, TREE_AGILITY_CAT_LANDING_1, TREE_AGILITY_CAT_LANDING_2, TREE_AGILITY_CAT_LANDING_3, TREE_AGILITY_CAT_LANDING_4},
                new int[][]{{150, 150}, {300, 300}, {450, 450}, {600, 600}, {750, 750}});
        setTreeNodePositions(positions,
                new int[]{
                        TREE_AGILITY_DANGER_INSTINCT_1,
                        TREE_AGILITY_DANGER_INSTINCT_2,
                        TREE_AGILITY_DANGER_INSTINCT_3,
                        TREE_AGILITY_DANGER_INSTINCT_4,
                        TREE_AGILITY_DANGER_INSTINCT_5
                },
                new int[][]{{930, 750}, {1110, 750}, {1290, 750}, {1290, 600}, {1110, 600}});
        setTreeNodePositions(positions,
                new int[]{
                        TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT,
                        TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 1,
                        TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 2,
                        TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 3,
                        TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 4,
                        TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 5,
                        TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 6
                },
                new int[][]{{930, 380}, {1110, 380}, {1290, 380}, {1470, 380}, {1470, 240}, {1290, 240}, {1110, 240}});
        setTreeNodePositions(positions,
                new int[]{
                        TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT,
                        TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 1,
                        TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 2,
                        TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 3,
                        TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 4,
                        TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 5,
                        TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT + 6
                },
                new int[][]{{0, 160}, {0, 320}, {0, 480}, {0, 640}, {0, 800}, {170, 950}, {340, 950}});
        setTreeNodePositions(positions,
                new int[]{
                        TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT,
                        TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 1,
                        TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 2,
                        TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 3,
                        TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 4,
                        TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 5,
                        TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 6
                },
                new int[][]{{510, 1050}, {690, 1050}, {870, 1050}, {1050, 1050}, {1230, 1050}, {1410, 1050}, {1590, 1050}});
        setTreeNodePositions(positions,
                new int[]{TREE_BASIC_MINING, TREE_MINING_MINER_STRIKE, TREE_MINING_MOUNTAIN_MAGNET, TREE_DEEP_MINER, TREE_HIDDEN_DEPOSITS},
                new int[][]{{-150, 150}, {-300, 300}, {-450, 450}, {-600, 600}, {-750, 750}});
        setTreeNodePositions(positions,
                new int[]{
                        TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT,
                        TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 1,
                        TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 2,
                        TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 3,
                        TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 4,
                        TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 5,
                        TREE_STAT_START + TREE_STAT_MINING * TREE_STAT_RANK_COUNT + 6
                },
                new int[][]{{-930, 680}, {-1110, 680}, {-1290, 680}, {-1470, 680}, {-1470, 520}, {-1290, 520}, {-1110, 520}});
        setTreeNodePositions(positions,
                new int[]{
                        TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT,
                        TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 1,
                        TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 2,
                        TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 3,
                        TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 4,
                        TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 5,
                        TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 6
                },
                new int[][]{{-930, 1080}, {-1110, 1080}, {-1290, 1080}, {-1470, 1080}, {-1470, 920}, {-1290, 920}, {-1110, 920}});
        setTreeNodePositions(positions,
                new int[]{TREE_BASIC_WOODCUTTING, TREE_WOODCUTTING_ROOT_CUT, TREE_COMBO_BERSERKER_AXE, TREE_BASIC_FARMING, TREE_FARMING_LIVING_SOIL, TREE_FARMING_FAST_HARVEST},
                new int[][]{{-170, -130}, {-340, -260}, {-510, -390}, {-680, -520}, {-850, -520}, {-1020, -520}});
        setTreeNodePositions(positions,
                new int[]{
                        TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT,
                        TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 1,
                        TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 2,
                        TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 3,
                        TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 4,
                        TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 5,
                        TREE_STAT_START + TREE_STAT_COOKING * TREE_STAT_RANK_COUNT + 6
                },
                new int[][]{{-1190, -360}, {-1360, -360}, {-1530, -360}, {-1530, -220}, {-1360, -220}, {-1190, -220}, {-1020, -220}});
        return positions;
    }

    /**
     * Pairs nodes with coordinates position by position; if the two arrays differ in length, the
     * extra entries of the longer one are ignored.
     */
    private static void setTreeNodePositions(int[][] positions, int[] nodes, int[][] coordinates) {
        int count = Math.min(nodes.length, coordinates.length);
        for (int i = 0; i < count; i++) {
            setTreeNodePosition(positions, nodes[i], coordinates[i][0], coordinates[i][1]);
        }
    }

    /**
     * Ignores out-of-range and removed indices, so those entries keep their initial (0, 0);
     * offsets are rounded after scaling, e.g. x 1590 * 1.3 = 2067.
     */
    private static void setTreeNodePosition(int[][] positions, int nodeIndex, int x, int y) {
        if (nodeIndex < 0 || nodeIndex >= positions.length || isRemovedTreeNode(nodeIndex)) {
            return;
        }
        positions[nodeIndex][0] = (int) Math.round(x * TREE_NODE_SPREAD_X);
        positions[nodeIndex][1] = (int) Math.round(y * TREE_NODE_SPREAD_Y);
    }

    // Each node in the chain gets the previous one as its parent; removed or invalid nodes are skipped.
    private static void linkTreeChain(int[][] parents, int startParent, int... nodes) {
        // For harvestBranch from the centre, woodcutting (9) gets parent 0, root cut (10) gets 9,
        // and so on; a skipped node does not break the chain, because parent only advances on kept
        // nodes.
        int parent = startParent;
        for (int node : nodes) {
            if (node < 0 || node >= parents.length || isRemovedTreeNode(node)) {
                continue;
            }
            addTreeParent(parents, node, parent);
            parent = node;
        }
    }

    private static void linkTreeRing(int[][] parents, int[]... branches) {
        for (int i = 0; i < branches.length; i++) {
            int[] branch = branches[i];
            int[] nextBranch = branches[(i + 1) % branches.length];
            linkTreeBridge(parents, branch, nextBranch, 1, 1);
            linkTreeBridge(parents, branch, nextBranch, branch.length / 2, nextBranch.length / 2);
            linkTreeBridge(parents, branch, nextBranch, branch.length - 1, nextBranch.length - 1);
        }
    }

    private static void linkTreeBridge(int[][] parents, int[] fromBranch, int[] toBranch, int fromIndex, int toIndex) {
        if (fromIndex < 0 || fromIndex >= fromBranch.length || toIndex < 0 || toIndex >= toBranch.length) {
            return;
        }
        addTreeParent(parents, toBranch[toIndex], fromBranch[fromIndex]);
    }

    /**
     * Appends parent to the node's list unless it is already there or either index is out of range
     * or removed; the array is replaced by a one-longer copy, so parents keep insertion order.
     */
    private static void addTreeParent(int[][] parents, int node, int parent) {
        if (node < 0 || node >= parents.length || parent < 0 || parent >= parents.length || isRemovedTreeNode(node) || isRemovedTreeNode(parent)) {
            return;
        }
        for (int existing : parents[node]) {
            if (existing == parent) {
                return;
            }
        }
        int[] next = new int[parents[node].length + 1];
        System.arraycopy(parents[node], 0, next, 0, parents[node].length);
        next[next.length - 1] = parent;
        parents[node] = next;
    }

    /**
     * tc wraps Component.m_237110_ with a key and format arguments; tr returns its getString text
     * for places that measure, wrap, concatenate or split strings.
     */
    private static Component tc(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    private static String tr(String key, Object... args) {
        return tc(key, args).getString();
    }

    /**
     * Opens on the skill list page.
     */
    public SkillsScreen(Screen parent) {
        this(parent, false);
    }

    /**
     * With openTree set, the screen starts on the tree page; the camera is set up lazily by the
     * first drawSkillTree call rather than here.
     */
    public SkillsScreen(Screen parent, boolean openTree) {
        super(tc("screen.skills.title"));
        this.parent = parent;
        this.skillTreePage = openTree;
    }

    /**
     * Creates the four buttons at (0, 0) and lets updateButtonLayout size and place them for the
     * current page; each handler ends with m_7522_(null) and m_93692_(false) on its button, the
     * same pair the TextureButton overrides call.
     */
    @Override
    protected void m_7856_() {
        backButton = m_142416_(new TextureButton(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, tc("gui.skills.back"), button -> f_96541_.m_91152_(parent)));
        // Toggles the unlocks list and always leaves the tree page; scrolls are reclamped because
        // the newly shown list may have a different content height.
        pageButton = m_142416_(new TextureButton(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, tc("gui.skills.unlocks"), button -> {
            unlocksPage = !unlocksPage;
            skillTreePage = false;
            clampScrolls();
            updateButtonLayout();
            m_7522_(null);
            pageButton.m_93692_(false);
        }));
        // Toggles the tree page; the camera is centred only on the first entry, and later entries
        // keep the previous pan unless the window size has changed since.
        treeButton = m_142416_(new TextureButton(0, 0, TREE_BUTTON_WIDTH, BUTTON_HEIGHT, tc("gui.skills.tree"), button -> {
            skillTreePage = !skillTreePage;
            unlocksPage = false;
            if (skillTreePage && !treeCameraInitialized) {
                centerTreeCamera();
            }
            clampScrolls();
            updateButtonLayout();
            m_7522_(null);
            treeButton.m_93692_(false);
        }));
        // Only sends the purchase request; the new point count and XP cost appear once
        // ClientSkills reflects them on a later frame.
        buyPointButton = m_142416_(new TextureButton(0, 0, TREE_BUY_POINT_BUTTON_WIDTH, BUTTON_HEIGHT, tc("gui.skills.buy_tree_point"), button -> {
            SkillsNetwork.sendToServer(new SkillPointPurchaseRequestPacket());
            m_7522_(null);
            buyPointButton.m_93692_(false);
        }));
        updateButtonLayout();
    }

    /**
     * On the tree page the three buttons form a row from the left edge, each placed at the
     * previous one's x plus its width plus a scaled 8-unit gap; at HUD scale 0.8 the tree button
     * is at x 6 and 74 wide, back at 86 and 70 wide, buy at 162. The page button is hidden there
     * and the tree button is relabelled to lead back to the list.
     */
    private void updateButtonLayout() {
        if (skillTreePage) {
            double scale = treeHudScale();
            int buttonHeight = scaled(BUTTON_HEIGHT, scale);
            int buttonY = treeHudTop() + scaled(7, scale);
            int buttonGap = scaled(8, scale);
            int treeWidth = scaled(TREE_BUTTON_WIDTH, scale);
            int backWidth = scaled(TREE_BACK_BUTTON_WIDTH, scale);
            int buyWidth = scaled(TREE_BUY_POINT_BUTTON_WIDTH, scale);
            treeButton.setButtonSize(treeWidth, buttonHeight);
            backButton.setButtonSize(backWidth, buttonHeight);
            buyPointButton.setButtonSize(buyWidth, buttonHeight);
            treeButton.m_252865_(scaled(8, scale));
            treeButton.m_253211_(buttonY);
            backButton.m_252865_(treeButton.m_252754_() + treeWidth + buttonGap);
            backButton.m_253211_(buttonY);
            buyPointButton.m_252865_(backButton.m_252754_() + backWidth + buttonGap);
            buyPointButton.m_253211_(buttonY);
            pageButton.f_93624_ = false;
            treeButton.f_93624_ = true;
            buyPointButton.f_93624_ = true;
            treeButton.m_93666_(tc("gui.skills.list"));
            return;
        }

        // List pages scale buttons with the panel: back and page share the BUTTON_TOP row, while
        // the tree toggle sits below the panel at 306 units, which is why menuScale reserves a
        // 32-unit footer, and it is hidden on the unlocks page.
        double scale = menuScale();
        int panelX = menuPanelX(scale);
        int panelY = menuPanelY(scale);
        int buttonHeight = scaled(BUTTON_HEIGHT, scale);
        int backWidth = scaled(BUTTON_WIDTH, scale);
        int pageWidth = scaled(BUTTON_WIDTH, scale);
        int treeWidth = scaled(TREE_BUTTON_WIDTH, scale);
        backButton.setButtonSize(backWidth, buttonHeight);
        pageButton.setButtonSize(pageWidth, buttonHeight);
        treeButton.setButtonSize(treeWidth, buttonHeight);
        backButton.m_252865_(panelX + scaled(58, scale));
        backButton.m_253211_(panelY + scaled(BUTTON_TOP, scale));
        pageButton.m_252865_(panelX + scaled(222, scale));
        pageButton.m_253211_(panelY + scaled(BUTTON_TOP, scale));
        pageButton.f_93624_ = true;
        treeButton.f_93624_ = !unlocksPage;
        buyPointButton.f_93624_ = false;
        treeButton.m_252865_(panelX + scaled(146, scale));
        treeButton.m_253211_(panelY + scaled(306, scale));
        treeButton.m_93666_(tc("gui.skills.tree"));
        // The page button's label names the page it will switch to.
        pageButton.m_93666_(unlocksPage ? tc("gui.skills.skills") : tc("gui.skills.unlocks"));
    }

    /**
     * Draws either the tree or the scaled panel; the super call comes last in both branches so the
     * buttons appear over the content.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);

        if (skillTreePage) {
            drawSkillTree(graphics, mouseX, mouseY);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // Menu content is drawn in panel units under a pose translate and scale, so the mouse is
        // mapped back into those units; at scale 0.687 with the panel at x 82, screen x 150
        // becomes round(68 / 0.687) = 99.
        double scale = menuScale();
        int panelX = menuPanelX(scale);
        int panelY = menuPanelY(scale);
        int logicalMouseX = (int) Math.round((mouseX - panelX) / scale);
        int logicalMouseY = (int) Math.round((mouseY - panelY) / scale);
        menuRenderScale = scale;
        menuRenderX = panelX;
        menuRenderY = panelY;
        ResourceLocation panel = unlocksPage ? UNLOCKS_PANEL_TEXTURE : SKILLS_PANEL_TEXTURE;
        // Everything up to the matching pop is drawn in panel units; enableMenuScissor needs the
        // stored menuRender* values because its rectangle must be given in screen units.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(panelX, panelY, 0.0D);
        graphics.m_280168_().m_85841_((float) scale, (float) scale, 1.0F);
        graphics.m_280163_(panel, 0, 0, 0.0F, 0.0F, PANEL_WIDTH, PANEL_HEIGHT, PANEL_WIDTH, PANEL_HEIGHT);
        // Title is centred at x 192 of the panel, 16 units from its top.
        graphics.m_280653_(f_96547_, f_96539_, PANEL_WIDTH / 2, 16, 0xFFE8D57A);

        if (unlocksPage) {
            drawUnlocks(graphics, 0, 0, logicalMouseX, logicalMouseY);
        } else {
            drawSkills(graphics, 0, 0, logicalMouseX, logicalMouseY);
        }
        // The pose is popped before super so buttons, which updateButtonLayout already placed in
        // screen units, are not scaled a second time.
        graphics.m_280168_().m_85849_();
        menuRenderScale = 1.0;
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one tree frame: re-centre or clamp the camera, stretch the background over the whole
     * screen, draw links and nodes while finding the hovered node, refresh whether buying is
     * possible, then draw the HUD and finally the tooltip so it lies over everything else.
     */
    private void drawSkillTree(GuiGraphics graphics, int mouseX, int mouseY) {
        centerTreeCamera();
        blitScaled(graphics, SKILL_TREE_SPACE_TEXTURE, 0, 0, f_96543_, f_96544_, TREE_SPACE_SOURCE_WIDTH, TREE_SPACE_SOURCE_HEIGHT);
        TreeHover hover = drawTreeConnectionsAndNodes(graphics, mouseX, mouseY);
        // Runs before the hint is drawn, because the hint's colour reads the enabled state
        // computed here.
        updateTreePointPurchaseButtonState();
        drawTreePointsPanel(graphics, hover);
        drawTreePointPurchaseHint(graphics);
        if (hover != null) {
            graphics.m_280666_(f_96547_, treeHoverTooltip(hover), mouseX, mouseY);
        }
    }

    /**
     * Links are drawn first so node icons cover line ends, then nodes in four groups: basic,
     * combo, stat, extra. Each drawTreeNode call returns a new TreeHover when its node is hovered
     * and otherwise passes the previous one on, so where hitboxes overlap the node drawn last
     * wins, the same priority treeNodeAt uses by checking that group first.
     */
    private TreeHover drawTreeConnectionsAndNodes(GuiGraphics graphics, int mouseX, int mouseY) {
        drawTreeLinks(graphics);
        TreeHover hover = null;

        for (int branch = 0; branch < TREE_BRANCH_IDS.length; branch++) {
            for (int tier = 0; tier < 3; tier++) {
                int iconIndex = branch * 3 + tier;
                if (isRemovedTreeNode(iconIndex)) {
                    continue;
                }
                // Basic nodes use branch * 3 + tier as their index; removed indices are neither
                // drawn nor hoverable.
                hover = drawTreeNode(graphics, basicSkillTreeIcon(TREE_BASIC_ICONS[iconIndex]), basicSkillName(iconIndex), basicSkillDescription(branch, tier, iconIndex), treeBranchNodeX(branch, tier), treeBranchNodeY(branch, tier), treeNodeDisplaySize(iconIndex, TREE_SKILL_ICON_SIZE), iconIndex, mouseX, mouseY, hover);
            }
        }

        for (int i = 0; i < TREE_COMBO_ICONS.length; i++) {
            int nodeIndex = TREE_BASIC_COUNT + i;
            if (isRemovedTreeNode(nodeIndex)) {
                continue;
            }
            hover = drawTreeNode(graphics, comboSkillTreeIcon(TREE_COMBO_ICONS[i]), comboSkillName(i), comboSkillDescription(i), treeComboNodeX(i), treeComboNodeY(i), treeNodeDisplaySize(nodeIndex, TREE_COMBO_ICON_SIZE), nodeIndex, mouseX, mouseY, hover);
        }

        for (int stat = 0; stat < TREE_STAT_TYPE_COUNT; stat++) {
            for (int rank = 0; rank < TREE_STAT_RANK_COUNT; rank++) {
                int nodeIndex = treeStatNodeIndex(stat, rank);
                // Stat nodes loop over all 56 ranks; none of them is a removed index.
                hover = drawTreeNode(graphics, statSkillTreeIcon(statSkillTextureId(stat, rank)), statSkillName(stat, rank), statSkillDescription(stat, rank, nodeIndex), treeStatNodeX(stat, rank), treeStatNodeY(stat, rank), treeNodeDisplaySize(nodeIndex, TREE_STAT_ICON_SIZE), nodeIndex, mouseX, mouseY, hover);
            }
        }

        for (int i = 0; i < TREE_EXTRA_ICONS.length; i++) {
            int nodeIndex = TREE_EXTRA_START + i;
            // Extra nodes reuse the basic icon folder and the basic name keys.
            hover = drawTreeNode(graphics, basicSkillTreeIcon(TREE_EXTRA_ICONS[i]), extraSkillName(i), extraSkillDescription(i, nodeIndex), treeExtraNodeX(i), treeExtraNodeY(i), treeNodeDisplaySize(nodeIndex, TREE_EXTRA_ICON_SIZE), nodeIndex, mouseX, mouseY, hover);
        }

        return hover;
    }

    private void drawTreeGrid(GuiGraphics graphics) {
        int left = treeCenterX() - TREE_LAYOUT_HALF_WIDTH;
        int right = treeCenterX() + TREE_LAYOUT_HALF_WIDTH;
        int top = treeCenterY() - TREE_LAYOUT_HALF_HEIGHT;
        int bottom = treeCenterY() + TREE_LAYOUT_HALF_HEIGHT;
        int color = 0x042C3442;
        for (int worldX = left; worldX <= right; worldX += TREE_GRID_SPACING) {
            int x = screenX(worldX);
            graphics.m_280509_(x, screenY(top), x + 1, screenY(bottom), color);
        }
        for (int worldY = top; worldY <= bottom; worldY += TREE_GRID_SPACING) {
            int y = screenY(worldY);
            graphics.m_280509_(screenX(left), y, screenX(right), y + 1, color);
        }
    }

    /**
     * Draws one line per (node, parent) pair from the parent's centre to the node's; an end counts
     * as unlocked when ClientSkills says so or when its unlock request was just sent and it is
     * still in the visual hold.
     */
    private void drawTreeLinks(GuiGraphics graphics) {
        for (int nodeIndex = 0; nodeIndex < TREE_NODE_COUNT; nodeIndex++) {
            if (isRemovedTreeNode(nodeIndex)) {
                continue;
            }
            for (int parent : TREE_NODE_PARENTS[nodeIndex]) {
                if (parent < 0 || parent >= TREE_NODE_COUNT || isRemovedTreeNode(parent)) {
                    continue;
                }
                boolean parentUnlocked = ClientSkills.isTreeSkillUnlocked(parent) || isTreeUnlockVisuallyRevealed(parent);
                boolean nodeUnlocked = ClientSkills.isTreeSkillUnlocked(nodeIndex) || isTreeUnlockVisuallyRevealed(nodeIndex);
                if (!shouldDrawTreeLink(nodeIndex, parent, parentUnlocked, nodeUnlocked)) {
                    continue;
                }
                drawTreeLine(graphics, screenXd(treeNodeWorldX(parent)), screenYd(treeNodeWorldY(parent)), screenXd(treeNodeWorldX(nodeIndex)), screenYd(treeNodeWorldY(nodeIndex)), treeLinkColor(nodeIndex, parentUnlocked, nodeUnlocked));
            }
        }
    }

    /**
     * A link is drawn when either end is unlocked or when the parent itself is reachable, so links
     * more than one step beyond the unlocked frontier stay hidden.
     */
    private boolean shouldDrawTreeLink(int nodeIndex, int parent, boolean parentUnlocked, boolean nodeUnlocked) {
        if (parentUnlocked || nodeUnlocked) {
            return true;
        }
        return treeSkillPrerequisitesMet(parent);
    }

    /**
     * Three shades per kind: both ends unlocked is brightest, only the parent unlocked is medium,
     * neither is dimmest; links into stat nodes use their own palette.
     */
    private int treeLinkColor(int nodeIndex, boolean parentUnlocked, boolean nodeUnlocked) {
        if (isStatTreeNode(nodeIndex)) {
            if (parentUnlocked && nodeUnlocked) {
                return 0xD8D6B35A;
            }
            return parentUnlocked ? 0x9A8E7830 : 0x665A5E66;
        }
        if (parentUnlocked && nodeUnlocked) {
            return 0xE0C9973B;
        }
        return parentUnlocked ? 0xA06E4F22 : 0x6A4A3418;
    }

    /**
     * Draws the header and visible rows inside a scissor, remembers the hovered row, then draws
     * the scrollbar only when rows exceed the 190-unit view, and the tooltip last; all coordinates
     * are panel units.
     */
    private void drawSkills(GuiGraphics graphics, int panelX, int panelY, int mouseX, int mouseY) {
        graphics.m_280137_(f_96547_, tr("gui.skills.levels_and_xp"), panelX + PANEL_WIDTH / 2, panelY + 38, 0xFFE0E0E0);
        ClientSkills.SkillView[] skills = ClientSkills.snapshot();
        int rowX = panelX + CONTENT_LEFT;
        int clipTop = panelY + SKILLS_TOP;
        int clipBottom = clipTop + SKILLS_VIEW_HEIGHT;
        int contentHeight = skillContentHeight(skills);
        // Reclamping every frame keeps the offset valid if the snapshot returns fewer skills than
        // before.
        skillsScroll = clamp(skillsScroll, 0, maxScroll(contentHeight, SKILLS_VIEW_HEIGHT));

        ClientSkills.SkillView hovered = null;
        int hoveredY = 0;
        // The clip starts 4 units left of the rows and ends at CONTENT_RIGHT, 6 units past the end
        // of a 312-unit row.
        enableMenuScissor(graphics, panelX + CONTENT_LEFT - 4, clipTop, panelX + CONTENT_RIGHT, clipBottom);
        int y = clipTop - skillsScroll;
        for (ClientSkills.SkillView skill : skills) {
            // Rows entirely outside the view are skipped; a row counts as hovered only when the
            // mouse is also inside the clip, so parts scrolled out of sight cannot be hovered.
            if (y + SKILL_ROW_HEIGHT >= clipTop && y <= clipBottom) {
                drawSkillRow(graphics, skill, rowX, y);
                if (mouseX >= rowX && mouseX <= rowX + SKILL_ROW_WIDTH && mouseY >= y && mouseY <= y + SKILL_ROW_HEIGHT && mouseY >= clipTop && mouseY <= clipBottom) {
                    hovered = skill;
                    hoveredY = y;
                }
            }
            y += SKILL_ROW_HEIGHT + SKILL_ROW_GAP;
        }
        // Ends the scissor before the scrollbar, which lies right of the clipped area.
        graphics.m_280618_();

        if (contentHeight > SKILLS_VIEW_HEIGHT) {
            drawScrollbar(graphics, panelX + SCROLL_LEFT, clipTop + 1, SKILLS_VIEW_HEIGHT - 2, skillsScroll, contentHeight, SKILLS_VIEW_HEIGHT);
        }
        if (hovered != null) {
            // The tooltip is anchored at the mouse x but a quarter of the way down the hovered row
            // instead of at the mouse y.
            graphics.m_280666_(f_96547_, skillTooltip(hovered), mouseX, hoveredY + SKILL_ROW_HEIGHT / 4);
        }
    }

    /**
     * Lays out a row at fixed offsets: icon centred 27 units in, name at 68, level centred at 150,
     * XP text centred at 262 and the bar starting at 220.
     */
    private void drawSkillRow(GuiGraphics graphics, ClientSkills.SkillView skill, int x, int y) {
        graphics.m_280163_(SKILL_ROW_TEXTURE, x, y, 0.0F, 0.0F, SKILL_ROW_WIDTH, SKILL_ROW_HEIGHT, SKILL_ROW_WIDTH, SKILL_ROW_HEIGHT);
        renderSkillIcon(graphics, skill.id(), x + 27, y + 16, 1.0F);
        int skillNameX = x + 68;
        int skillTextCenterX = x + 150;
        drawStringScaled(graphics, skill.name(), skillNameX, y + 12, 0xFFEAEAEA, SKILL_TEXT_SCALE);
        drawCenteredStringScaled(graphics, tr("gui.skills.level_short", skill.level()), skillTextCenterX, y + 12, 0xFFE8D57A, SKILL_TEXT_SCALE);
        int xpTextCenterX = x + 262;
        int xpTextY = y + 9;
        int barX = x + 220;
        int barY = y + 19;
        // A maxed skill shows a text label and a solid gold fill instead of the xp/next ratio.
        boolean maxed = isMaxedSkill(skill);
        drawCenteredStringScaled(graphics, maxed ? tr("gui.skills.xp_max") : skill.xp() + "/" + skill.next() + " XP", xpTextCenterX, xpTextY, maxed ? 0xFFFFE27A : 0xFFE0E0E0, XP_TEXT_SCALE);
        blitScaled(graphics, XP_EMPTY_TEXTURE, barX, barY, XP_WIDTH, XP_HEIGHT, XP_SOURCE_WIDTH, XP_SOURCE_HEIGHT);
        if (maxed) {
            drawMaxXpFill(graphics, barX, barY);
            return;
        }

        // Fill width is xp / next of 76 units, clamped to 0..76, with a full bar when next is zero
        // or negative; e.g. 30 of 120 gives 19.
        int fill = skill.next() <= 0 ? XP_FILL_WIDTH : Math.max(0, Math.min(XP_FILL_WIDTH, (int) Math.round(skill.xp() / (double) skill.next() * XP_FILL_WIDTH)));
        if (fill > 0) {
            // Samples the matching share of the 78-pixel fill image so the fill is cut rather than
            // squashed: 19 of 76 units maps to round(19.5) = 20 source pixels, and at least one
            // pixel is always sampled.
            int fillSource = Math.max(1, Math.min(XP_FILL_SOURCE_WIDTH, (int) Math.round(fill / (double) XP_FILL_WIDTH * XP_FILL_SOURCE_WIDTH)));
            blitScaled(graphics, XP_FILL_TEXTURE, barX + 2, barY + 1, fill, XP_FILL_HEIGHT, fillSource, XP_FILL_SOURCE_HEIGHT, XP_FILL_SOURCE_WIDTH, XP_FILL_SOURCE_HEIGHT);
        }
    }

    /**
     * A non-positive SkillsConfig.maxLevel falls back to a cap of 100.
     */
    private boolean isMaxedSkill(ClientSkills.SkillView skill) {
        int maxLevel = SkillsConfig.maxLevel <= 0 ? 100 : SkillsConfig.maxLevel;
        return skill.level() >= maxLevel;
    }

    /**
     * Three bands across the fill area: a mid-gold body, a lighter top line and a darker bottom
     * line.
     */
    private void drawMaxXpFill(GuiGraphics graphics, int barX, int barY) {
        int left = barX + 2;
        int top = barY + 1;
        int right = left + XP_FILL_WIDTH;
        int bottom = top + XP_FILL_HEIGHT;
        graphics.m_280509_(left, top, right, bottom, 0xFFD4A029);
        graphics.m_280509_(left, top, right, top + 1, 0xFFFFE27A);
        graphics.m_280509_(left, bottom - 1, right, bottom, 0xFF8F5E13);
    }

    /**
     * Same pattern as drawSkills, but cards differ in height, so y advances by each card's own
     * height plus the 10-unit gap; this page has no hover handling or tooltip.
     */
    private void drawUnlocks(GuiGraphics graphics, int panelX, int panelY, int mouseX, int mouseY) {
        graphics.m_280056_(f_96547_, tr("gui.skills.unlocks_next"), panelX + UNLOCK_CONTENT_LEFT + 8, panelY + 34, 0xFFE0E0E0, false);
        List<UnlockCard> cards = buildUnlockCards();
        int cardX = panelX + UNLOCK_CONTENT_LEFT;
        int clipTop = panelY + UNLOCKS_TOP;
        int clipBottom = clipTop + UNLOCKS_VIEW_HEIGHT;
        int contentHeight = unlockContentHeight(cards);
        unlockScroll = clamp(unlockScroll, 0, maxScroll(contentHeight, UNLOCKS_VIEW_HEIGHT));
        enableMenuScissor(graphics, panelX + UNLOCK_CONTENT_LEFT - 4, clipTop, panelX + UNLOCK_CONTENT_RIGHT, clipBottom);
        int y = clipTop - unlockScroll;
        for (UnlockCard card : cards) {
            int cardHeight = unlockCardHeight(card);
            if (y + cardHeight >= clipTop && y <= clipBottom) {
                drawUnlockCard(graphics, card, cardX, y, cardHeight);
            }
            y += cardHeight + UNLOCK_CARD_GAP;
        }
        graphics.m_280618_();

        if (contentHeight > UNLOCKS_VIEW_HEIGHT) {
            drawScrollbar(graphics, panelX + SCROLL_LEFT, clipTop + 1, UNLOCKS_VIEW_HEIGHT - 2, unlockScroll, contentHeight, UNLOCKS_VIEW_HEIGHT);
        }
    }

    /**
     * The icon cell is centred vertically in the card, the text cell fills from 6 units below the
     * top to the bottom, and text starts 18 units inside the cell, with the title 2 units below
     * the top slice and body lines from 16 units below it.
     */
    private void drawUnlockCard(GuiGraphics graphics, UnlockCard card, int x, int y, int height) {
        int iconY = y + Math.max(0, (height - UNLOCK_ICON_HEIGHT) / 2);
        int textX = x + UNLOCK_ICON_WIDTH + UNLOCK_ICON_GAP;
        int textY = y + UNLOCK_TEXT_CELL_Y_OFFSET;
        int textHeight = height - UNLOCK_TEXT_CELL_Y_OFFSET;
        graphics.m_280163_(UNLOCK_ICON_CELL_TEXTURE, x, iconY, 0.0F, 0.0F, UNLOCK_ICON_WIDTH, UNLOCK_ICON_HEIGHT, UNLOCK_ICON_WIDTH, UNLOCK_ICON_HEIGHT);
        blitUnlockTextCell(graphics, textX, textY, textHeight);
        renderItemIcon(graphics, card.icon(), x + UNLOCK_ICON_WIDTH / 2, iconY + UNLOCK_ICON_HEIGHT / 2, 1.0F);
        int titleX = textX + UNLOCK_TEXT_TOP_SLICE;
        int lineX = textX + UNLOCK_TEXT_TOP_SLICE;
        drawStringScaled(graphics, card.title(), titleX, textY + UNLOCK_TEXT_TOP_SLICE + 2, 0xFFE8D57A, UNLOCK_TITLE_SCALE);
        int lineY = textY + UNLOCK_TEXT_TOP_SLICE + 16;
        for (String line : wrappedUnlockLines(card)) {
            // Skips any line whose 13-unit slot would pass the cell bottom; since unlockCardHeight
            // sizes the card from the same wrapped lines, every line fits: the last of n lines
            // needs 47 + 13(n - 1) units, less than the 42 + 13n the cell gets.
            if (lineY <= textY + textHeight - UNLOCK_LINE_HEIGHT) {
                drawStringScaled(graphics, line, lineX, lineY, 0xFFE0E0E0, UNLOCK_TEXT_SCALE);
            }
            lineY += UNLOCK_LINE_HEIGHT;
        }
    }

    /**
     * Converts a panel-unit rectangle to screen pixels with the stored offset and scale, rounding
     * left and top down and right and bottom up so the clip never cuts into scaled content; at
     * scale 0.687, right 348 scales to 239.08 and is rounded up to 240 before the panel x is
     * added.
     */
    private void enableMenuScissor(GuiGraphics graphics, int left, int top, int right, int bottom) {
        int scaledLeft = menuRenderX + (int) Math.floor(left * menuRenderScale);
        int scaledTop = menuRenderY + (int) Math.floor(top * menuRenderScale);
        int scaledRight = menuRenderX + (int) Math.ceil(right * menuRenderScale);
        int scaledBottom = menuRenderY + (int) Math.ceil(bottom * menuRenderScale);
        graphics.m_280588_(scaledLeft, scaledTop, scaledRight, scaledBottom);
    }

    /**
     * Fits the 384-unit panel into f_96543_ minus 18 and its height into f_96544_ minus 12,
     * reserving 32 more units on the skill list page for the tree toggle below the panel; the
     * smaller fit is clamped to 0.56..1. For 427 by 240, fitX is 1.065 and fitY 228 / 332 = 0.687,
     * so the scale is 0.687.
     */
    private double menuScale() {
        double footer = unlocksPage ? 0.0D : 32.0D;
        double fitX = Math.max(0.1D, (f_96543_ - 18.0D) / PANEL_WIDTH);
        double fitY = Math.max(0.1D, (f_96544_ - 12.0D) / (PANEL_HEIGHT + footer));
        return Math.max(0.56D, Math.min(1.0D, Math.min(fitX, fitY)));
    }

    /**
     * Centres the scaled panel horizontally; at scale 0.687 and width 427 that gives round(81.6) =
     * 82.
     */
    private int menuPanelX(double scale) {
        return (int) Math.round((f_96543_ - PANEL_WIDTH * scale) / 2.0D);
    }

    /**
     * Centres the panel plus its scaled footer vertically, never closer than 4 pixels to the top.
     */
    private int menuPanelY(double scale) {
        double footer = unlocksPage ? 0.0D : 32.0D * scale;
        return Math.max(4, (int) Math.round((f_96544_ - PANEL_HEIGHT * scale - footer) / 2.0D));
    }

    /**
     * Rounds value * scale and never returns less than 1, so very small scales still give visible
     * sizes.
     */
    private int scaled(int value, double scale) {
        return Math.max(1, (int) Math.round(value * scale));
    }

    /**
     * The thumb keeps its 38-unit source height (or the track height if that is smaller) and
     * travels the rest of the track in proportion to scroll; with a 188-unit track and maximum
     * scroll 37, scroll 37 puts it 150 units down.
     */
    private void drawScrollbar(GuiGraphics graphics, int x, int y, int height, int scroll, int contentHeight, int viewHeight) {
        blitScaled(graphics, SCROLL_TRACK_TEXTURE, x, y, SCROLL_TRACK_WIDTH, height, SCROLL_TRACK_WIDTH, SCROLL_TRACK_SOURCE_HEIGHT);
        int maxScroll = maxScroll(contentHeight, viewHeight);
        int thumbHeight = Math.min(height, SCROLL_THUMB_SOURCE_HEIGHT);
        int thumbTravel = Math.max(0, height - thumbHeight);
        int thumbY = y + (maxScroll == 0 ? 0 : (int) Math.round((double) scroll / maxScroll * thumbTravel));
        graphics.m_280163_(SCROLL_THUMB_TEXTURE, x - 1, thumbY, 0.0F, 0.0F, SCROLL_THUMB_WIDTH, thumbHeight, SCROLL_THUMB_WIDTH, SCROLL_THUMB_SOURCE_HEIGHT);
    }

    /**
     * Three lines: the name in gold, the description, then either the max-level message or xp and
     * next filled into the next-level text.
     */
    private List<Component> skillTooltip(ClientSkills.SkillView skill) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(skill.name()).m_130938_(style -> style.m_178520_(0xFFE8D57A)));
        lines.add(Component.m_237113_(skill.description()));
        if (isMaxedSkill(skill)) {
            lines.add(tc("gui.skills.max_level"));
        } else {
            lines.add(tc("gui.skills.next_level", skill.xp(), skill.next()));
        }
        return lines;
    }

    /**
     * The title in gold, then the description split on newlines: blank lines become empty
     * components for spacing, and every other line is wrapped to 230 font units, with label lines
     * coloured gold on each wrapped piece.
     */
    private List<Component> treeHoverTooltip(TreeHover hover) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(hover.title()).m_130938_(style -> style.m_178520_(0xFFE8D57A)));
        for (String rawLine : hover.description().split("\\n")) {
            if (rawLine.isBlank()) {
                lines.add(Component.m_237119_());
                continue;
            }
            // Lines ending with a colon are section labels and are highlighted.
            boolean label = rawLine.endsWith(":");
            for (String wrapped : wrapLine(rawLine, TREE_TOOLTIP_MAX_WIDTH)) {
                lines.add(label
                        ? Component.m_237113_(wrapped).m_130940_(ChatFormatting.GOLD)
                        : Component.m_237113_(wrapped));
            }
        }
        return lines;
    }

    /**
     * The first card is the compatibility summary from SkillsCompat, then one card per skill in
     * snapshot order with its unlock lines; the list is rebuilt on every call, including each
     * scroll-limit computation.
     */
    private List<UnlockCard> buildUnlockCards() {
        List<UnlockCard> cards = new ArrayList<>();
        cards.add(new UnlockCard(tr("gui.skills.compatibility"), new ItemStack(Items.f_42517_), List.of(SkillsCompat.loadedAddonSummary())));
        for (ClientSkills.SkillView skill : ClientSkills.snapshot()) {
            cards.add(new UnlockCard(skill.name(), iconFor(skill.id()), ClientSkills.unlocks(skill.id())));
        }
        return cards;
    }

    /**
     * Rows plus the gaps between them, zero when there are no skills, so an empty list allows no
     * scroll.
     */
    private int skillContentHeight(ClientSkills.SkillView[] skills) {
        if (skills.length == 0) {
            return 0;
        }
        return skills.length * SKILL_ROW_HEIGHT + (skills.length - 1) * SKILL_ROW_GAP;
    }

    /**
     * Sum of card heights with one gap between each pair, computed by adding a gap after every
     * card and removing the last one.
     */
    private int unlockContentHeight(List<UnlockCard> cards) {
        if (cards.isEmpty()) {
            return 0;
        }
        int height = 0;
        for (UnlockCard card : cards) {
            height += unlockCardHeight(card) + UNLOCK_CARD_GAP;
        }
        return height - UNLOCK_CARD_GAP;
    }

    private int unlockCardHeight(UnlockCard card) {
        int textHeight = 42 + wrappedUnlockLines(card).size() * UNLOCK_LINE_HEIGHT;
        return Math.max(UNLOCK_ICON_HEIGHT, Math.max(UNLOCK_TEXT_CELL_HEIGHT, textHeight) + UNLOCK_TEXT_CELL_Y_OFFSET);
    }

    private List<String> wrappedUnlockLines(UnlockCard card) {
        List<String> wrapped = new ArrayList<>();
        for (String line : card.lines()) {
            wrapped.addAll(wrapLine(line, UNLOCK_TEXT_WIDTH));
        }
        return wrapped;
    }

    /**
     * Greedy word wrap measured with f_96547_.m_92895_: words join the current line while it fits,
     * otherwise the line is emitted and the word starts a new one. A single word wider than
     * maxWidth stays whole on its own line, and an empty input yields no lines at all.
     */
    private List<String> wrapLine(String line, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String[] words = line.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String candidate = current.length() == 0 ? word : current + " " + word;
            if (f_96547_.m_92895_(candidate) <= maxWidth) {
                current.setLength(0);
                current.append(candidate);
            } else {
                if (current.length() > 0) {
                    lines.add(current.toString());
                }
                current.setLength(0);
                current.append(word);
            }
        }
        if (current.length() > 0) {
            lines.add(current.toString());
        }
        return lines;
    }

    /**
     * Item stack shown for each skill id; ids not listed, like the compatibility card's, use the
     * same item as the default case.
     */
    private ItemStack iconFor(String skillId) {
        return switch (skillId) {
            case "combat" -> new ItemStack(Items.f_42383_);
            case "archery" -> new ItemStack(Items.f_42411_);
            case "mining" -> new ItemStack(Items.f_42385_);
            case "woodcutting" -> new ItemStack(Items.f_42386_);
            case "farming" -> new ItemStack(Items.f_42405_);
            case "defense" -> new ItemStack(Items.f_42740_);
            default -> new ItemStack(Items.f_42517_);
        };
    }

    /**
     * Paths are built from the icon id, so each id in the icon arrays needs a matching png in the
     * folder for its node kind.
     */
    private ResourceLocation basicSkillTreeIcon(String iconId) {
        return new ResourceLocation("skills", "textures/gui/skill_tree/basic/" + iconId + ".png");
    }

    private ResourceLocation comboSkillTreeIcon(String iconId) {
        return new ResourceLocation("skills", "textures/gui/skill_tree/combo/" + iconId + ".png");
    }

    private ResourceLocation statSkillTreeIcon(String iconId) {
        return new ResourceLocation("skills", "textures/gui/skill_tree/stats/" + iconId + ".png");
    }

    /**
     * Centres a square icon on the given point; sizes reaching it pass through stableTreeSize
     * first, so they are even and size / 2 splits them exactly.
     */
    private void blitSkillTreeIcon(GuiGraphics graphics, ResourceLocation texture, int centerX, int centerY, int size, int sourceSize) {
        blitScaled(graphics, texture, centerX - size / 2, centerY - size / 2, size, size, sourceSize, sourceSize);
    }

    // The center icon only uses the inner region of its texture.
    private void blitCenterSkillTreeIcon(GuiGraphics graphics, ResourceLocation texture, int centerX, int centerY, int size) {
        // Samples 72 of the 128 source pixels starting 28 in and stretches that square to size.
        blitScaled(graphics, texture, centerX - size / 2, centerY - size / 2, size, size,
                TREE_CENTER_ICON_SOURCE_SIZE, TREE_CENTER_ICON_SOURCE_SIZE,
                TREE_DEFAULT_TEXTURE_SOURCE_SIZE, TREE_DEFAULT_TEXTURE_SOURCE_SIZE,
                TREE_CENTER_ICON_SOURCE_INSET, TREE_CENTER_ICON_SOURCE_INSET);
    }

    /**
     * Frames are drawn after the icon, so the frame art lies over the icon's edges.
     */
    private void blitTreeFrame(GuiGraphics graphics, ResourceLocation texture, int centerX, int centerY, int size) {
        blitScaled(graphics, texture, centerX - size / 2, centerY - size / 2, size, size, TREE_FRAME_SOURCE_SIZE, TREE_FRAME_SOURCE_SIZE);
    }

    /**
     * Chooses the frame art in priority order: centre, active, medium, basic; a node that passes
     * both the active and medium tests, such as the fast harvest node, gets the active frame.
     */
    private ResourceLocation treeFrameTexture(int nodeIndex) {
        if (nodeIndex == TREE_CENTER_NODE) {
            return SKILL_TREE_FRAME_CENTER_TEXTURE;
        }
        if (isActiveFrameTreeNode(nodeIndex)) {
            return SKILL_TREE_FRAME_ACTIVE_TEXTURE;
        }
        if (isMediumFrameTreeNode(nodeIndex)) {
            return SKILL_TREE_FRAME_MEDIUM_TEXTURE;
        }
        return SKILL_TREE_FRAME_BASIC_TEXTURE;
    }

    /**
     * Frame size is the largest of the scaled base size, a per-kind minimum and the icon plus a
     * margin of at least 8; at treeScale 0.2 with a 14-pixel icon, base 42 scales to 8, the guard
     * gives 22 and the minimum 24 wins.
     */
    private int treeFrameDisplaySize(int nodeIndex, int scaledIconSize) {
        int baseSize = 42;
        int minimumSize = 24;
        if (nodeIndex == TREE_CENTER_NODE) {
            baseSize = 60;
            minimumSize = 34;
        } else if (isActiveFrameTreeNode(nodeIndex)) {
            baseSize = 46;
            minimumSize = 26;
        } else if (isMediumFrameTreeNode(nodeIndex)) {
            baseSize = 46;
            minimumSize = 26;
        }
        // Outer keystones get at least a 48 base and a 28 minimum whatever their frame kind.
        if (isOuterKeystoneTreeNode(nodeIndex)) {
            baseSize = Math.max(baseSize, 48);
            minimumSize = Math.max(minimumSize, 28);
        }

        int scaledFrameSize = (int) Math.round(baseSize * treeScale);
        int iconGuardSize = scaledIconSize + Math.max(8, scaledIconSize / 3);
        return stableTreeSize(Math.max(Math.max(minimumSize, scaledFrameSize), iconGuardSize));
    }

    /**
     * The hitbox is slightly smaller than the frame but never smaller than the icon plus 3; for
     * the 14-pixel icon in a 24-pixel frame, the frame minus 4 gives 20 and the guard 17, so the
     * hitbox is 20.
     */
    private int treeHitboxDisplaySize(int nodeIndex, int scaledIconSize, int frameSize) {
        int iconGuardSize = scaledIconSize + Math.max(3, scaledIconSize / 5);
        int compactFrameSize = frameSize - Math.max(4, frameSize / 5);
        return stableTreeSize(Math.max(iconGuardSize, compactFrameSize));
    }

    /**
     * The lock overlay covers about 62% of the frame (56% for the centre) but at least the icon
     * plus a margin and at most two pixels less than the frame; for a 14-pixel icon in a 24-pixel
     * frame, round(14.88) = 15 loses to the guard 16, giving 16.
     */
    private int treeOverlayDisplaySize(int nodeIndex, int iconSize, int frameSize) {
        double frameShare = nodeIndex == TREE_CENTER_NODE ? 0.56 : 0.62;
        int iconGuardSize = iconSize + Math.max(2, iconSize / 6);
        return stableTreeSize(Math.min(frameSize - 2, Math.max(iconGuardSize, (int) Math.round(frameSize * frameShare))));
    }

    // Rounds odd sizes up to even so nodes stay centered on whole pixels.
    private int stableTreeSize(int size) {
        // e.g. 13 becomes 14, while 20 stays 20.
        return size + (size & 1);
    }

    /**
     * Active frames: every combo node except the soul clone combo, plus eight named basic nodes.
     */
    private boolean isActiveFrameTreeNode(int nodeIndex) {
        return nodeIndex >= TREE_BASIC_COUNT && nodeIndex < TREE_STAT_START && nodeIndex != TREE_COMBO_SOUL_CLONE
                || nodeIndex == TREE_COMBAT_BLADE_RIFT
                || nodeIndex == TREE_COMBAT_DASH
                || nodeIndex == TREE_ARCHERY_HUNTER_MARK
                || nodeIndex == TREE_MINING_MINER_STRIKE
                || nodeIndex == TREE_MINING_MOUNTAIN_MAGNET
                || nodeIndex == TREE_FARMING_FAST_HARVEST
                || nodeIndex == TREE_DEFENSE_GUARD_STANCE
                || nodeIndex == TREE_DEFENSE_REFLECTING_SHIELD;
    }

    /**
     * Medium frames: outer keystones, the soul clone combo, gold stat ranks 5 and 6, and four
     * named chain nodes.
     */
    private boolean isMediumFrameTreeNode(int nodeIndex) {
        return isOuterKeystoneTreeNode(nodeIndex)
                || nodeIndex == TREE_COMBO_SOUL_CLONE
                || isStatTreeNode(nodeIndex) && treeStatRank(nodeIndex) >= TREE_STAT_GRAY_RANK_COUNT
                || nodeIndex == TREE_AGILITY_CAT_LANDING_4
                || nodeIndex == TREE_AGILITY_DANGER_INSTINCT_5
                || nodeIndex == TREE_SHAFT_MASTER
                || nodeIndex == TREE_BERSERK;
    }

    /**
     * World size in world units; the extra 282 adds a margin around the layout half extents, and
     * defaultTreeScale repeats the same 4882 by 3282 as literals.
     */
    private int treeWorldWidth() {
        return (TREE_LAYOUT_HALF_WIDTH * 2) + 282;
    }

    private int treeWorldHeight() {
        return (TREE_LAYOUT_HALF_HEIGHT * 2) + 282;
    }

    /**
     * Top margin of the HUD row, 6 units at the HUD scale.
     */
    private int treeHudTop() {
        return scaled(6, treeHudScale());
    }

    /**
     * Bottom of the HUD row: top margin plus the taller of a button and the points panel plus an
     * 8-unit margin; at HUD scale 0.8 that is 5 + 26 + 6 = 37.
     */
    private int treeControlsBottom() {
        double scale = treeHudScale();
        return treeHudTop() + Math.max(scaled(BUTTON_HEIGHT, scale), treePointsPanelHeight()) + scaled(8, scale);
    }

    /**
     * The tree view starts below the HUD but always leaves at least 48 pixels of view on very
     * short screens.
     */
    private int treeViewTop() {
        return Math.min(f_96544_ - 48, treeControlsBottom());
    }

    private int treeBottomBarY() {
        return f_96544_;
    }

    /**
     * HUD scale fits a 514-unit row into f_96543_ minus 16, clamped to 0.58..1; a width of 427
     * gives 411 / 514 = 0.8.
     */
    private double treeHudScale() {
        double idealWidth = 514.0;
        return Math.max(0.58D, Math.min(1.0D, (f_96543_ - 16.0D) / idealWidth));
    }

    /**
     * The points panel is 172 scaled units wide unless the screen is narrower, and sits 8 scaled
     * units from the right edge without coming closer than 8 to the left.
     */
    private int treePointsPanelWidth() {
        return Math.min(f_96543_ - scaled(16, treeHudScale()), scaled(172, treeHudScale()));
    }

    private int treePointsPanelHeight() {
        return scaled(32, treeHudScale());
    }

    private int treePointsPanelX() {
        return Math.max(scaled(8, treeHudScale()), f_96543_ - treePointsPanelWidth() - scaled(8, treeHudScale()));
    }

    private int treePointsPanelY() {
        return treeHudTop();
    }

    /**
     * Keeps the current pan when the camera was set up for the same viewport and only clamps it;
     * otherwise picks the default scale, centres the world horizontally on the screen and
     * vertically in the space below the HUD, and records the viewport.
     */
    private void centerTreeCamera() {
        if (treeCameraInitialized && treeCameraViewportWidth == f_96543_ && treeCameraViewportHeight == f_96544_) {
            clampTreeCamera();
            return;
        }
        treeScale = defaultTreeScale();
        treePanX = (f_96543_ - treeWorldWidth() * treeScale) / 2.0D;
        int viewTop = treeViewTop();
        int viewHeight = Math.max(1, f_96544_ - viewTop);
        treePanY = viewTop + (viewHeight - treeWorldHeight() * treeScale) / 2.0D;
        treeCameraInitialized = true;
        treeCameraViewportWidth = f_96543_;
        treeCameraViewportHeight = f_96544_;
        clampTreeCamera();
    }

    /**
     * Fits the whole world into the screen width minus 64 and the view height minus 18, with 2%
     * headroom, then clamps to 0.13..0.46; at 427 by 240 with view top 37 the fit is 185 / 3282 *
     * 0.98 = 0.055, so the scale becomes 0.13.
     */
    private double defaultTreeScale() {
        int contentWidth = 4882;
        int contentHeight = 3282;
        double fitX = (double) Math.max(1, f_96543_ - 64) / contentWidth;
        double fitY = (double) Math.max(1, f_96544_ - treeViewTop() - 18) / contentHeight;
        double fit = Math.min(fitX, fitY) * 0.98;
        return clampDouble(fit, TREE_MIN_SCALE, TREE_MAX_SCALE);
    }

    /**
     * When the scaled world fits on an axis it is centred on that axis; otherwise the pan is
     * limited so no empty space appears at either edge, horizontally between f_96543_ minus world
     * width and 0 and vertically between f_96544_ minus world height and the view top. At scale
     * 0.13 the world is 634.66 wide, so on a 427-wide screen treePanX stays within -207.66..0.
     */
    private void clampTreeCamera() {
        double worldWidth = treeWorldWidth() * treeScale;
        double worldHeight = treeWorldHeight() * treeScale;
        int viewTop = treeViewTop();
        int viewHeight = Math.max(1, f_96544_ - viewTop);
        if (worldWidth <= f_96543_) {
            treePanX = (f_96543_ - worldWidth) / 2.0D;
        } else {
            treePanX = clampDouble(treePanX, f_96543_ - worldWidth, 0.0D);
        }
        if (worldHeight <= viewHeight) {
            treePanY = viewTop + (viewHeight - worldHeight) / 2.0D;
        } else {
            treePanY = clampDouble(treePanY, f_96544_ - worldHeight, viewTop);
        }
        snapTreeCameraToPixels();
    }

    /**
     * Rounds both pan values so every screen position computed from them moves by whole pixels
     * only.
     */
    private void snapTreeCameraToPixels() {
        treePanX = Math.round(treePanX);
        treePanY = Math.round(treePanY);
    }

    private double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * World to screen is pan plus world coordinate times scale, rounded for drawing; the unrounded
     * variants feed drawTreeLine, which rounds its endpoints itself.
     */
    private int screenX(int worldX) {
        return (int) Math.round(screenXd(worldX));
    }

    private int screenY(int worldY) {
        return (int) Math.round(screenYd(worldY));
    }

    private double screenXd(int worldX) {
        return treePanX + worldX * treeScale;
    }

    private double screenYd(int worldY) {
        return treePanY + worldY * treeScale;
    }

    /**
     * World coordinates of the tree centre, (2441, 1641); every stored node offset is added to it.
     */
    private int treeCenterX() {
        return treeWorldWidth() / 2;
    }

    private int treeCenterY() {
        return treeWorldHeight() / 2;
    }

    private int treeOuterNodeRadius() {
        return Math.max(TREE_LAYOUT_HALF_WIDTH, TREE_LAYOUT_HALF_HEIGHT);
    }

    /**
     * Classifies a node index: below 18 basic, then the stat range, then the extra range, and
     * anything else, in practice 18 to 22, as a combo.
     */
    private int treeNodeWorldX(int nodeIndex) {
        if (nodeIndex < TREE_BASIC_COUNT) {
            return treeBranchNodeX(nodeIndex / 3, nodeIndex % 3);
        }
        if (isStatTreeNode(nodeIndex)) {
            int offset = nodeIndex - TREE_STAT_START;
            return treeStatNodeX(offset / TREE_STAT_RANK_COUNT, offset % TREE_STAT_RANK_COUNT);
        }
        if (isExtraTreeNode(nodeIndex)) {
            return treeExtraNodeX(nodeIndex - TREE_EXTRA_START);
        }
        return treeComboNodeX(nodeIndex - TREE_BASIC_COUNT);
    }

    private int treeNodeWorldY(int nodeIndex) {
        if (nodeIndex < TREE_BASIC_COUNT) {
            return treeBranchNodeY(nodeIndex / 3, nodeIndex % 3);
        }
        if (isStatTreeNode(nodeIndex)) {
            int offset = nodeIndex - TREE_STAT_START;
            return treeStatNodeY(offset / TREE_STAT_RANK_COUNT, offset % TREE_STAT_RANK_COUNT);
        }
        if (isExtraTreeNode(nodeIndex)) {
            return treeExtraNodeY(nodeIndex - TREE_EXTRA_START);
        }
        return treeComboNodeY(nodeIndex - TREE_BASIC_COUNT);
    }

    /**
     * The position getters for each node kind all read TREE_NODE_POSITIONS at the node's flat
     * index and differ only in how that index is formed.
     */
    private int treeBranchNodeX(int branch, int tier) {
        return treeCenterX() + TREE_NODE_POSITIONS[branch * 3 + tier][0];
    }

    private int treeBranchNodeY(int branch, int tier) {
        return treeCenterY() + TREE_NODE_POSITIONS[branch * 3 + tier][1];
    }

    private int treeComboNodeX(int comboIndex) {
        return treeCenterX() + TREE_NODE_POSITIONS[TREE_BASIC_COUNT + comboIndex][0];
    }

    private int treeComboNodeY(int comboIndex) {
        return treeCenterY() + TREE_NODE_POSITIONS[TREE_BASIC_COUNT + comboIndex][1];
    }

    private int treeStatNodeX(int stat, int rank) {
        return treeCenterX() + TREE_NODE_POSITIONS[TREE_STAT_START + stat * TREE_STAT_RANK_COUNT + rank][0];
    }

    private int treeStatNodeY(int stat, int rank) {
        return treeCenterY() + TREE_NODE_POSITIONS[TREE_STAT_START + stat * TREE_STAT_RANK_COUNT + rank][1];
    }

    private int treeExtraNodeX(int extraIndex) {
        return treeCenterX() + TREE_NODE_POSITIONS[TREE_EXTRA_START + extraIndex][0];
    }

    private int treeExtraNodeY(int extraIndex) {
        return treeCenterY() + TREE_NODE_POSITIONS[TREE_EXTRA_START + extraIndex][1];
    }

    /**
     * e.g. luck (3) rank 4 is 23 + 21 + 4 = 48.
     */
    private int treeStatNodeIndex(int stat, int rank) {
        return TREE_STAT_START + stat * TREE_STAT_RANK_COUNT + rank;
    }

    private boolean isStatTreeNode(int nodeIndex) {
        return nodeIndex >= TREE_STAT_START && nodeIndex < TREE_EXTRA_START;
    }

    private boolean isExtraTreeNode(int nodeIndex) {
        return nodeIndex >= TREE_EXTRA_START && nodeIndex < TREE_NODE_COUNT;
    }

    /**
     * Only meaningful for indices inside the stat range.
     */
    private int treeStatRank(int nodeIndex) {
        return (nodeIndex - TREE_STAT_START) % TREE_STAT_RANK_COUNT;
    }

    /**
     * The centre node uses 64 whatever the fallback; outer keystones are raised to at least 28.
     */
    private int treeNodeDisplaySize(int nodeIndex, int fallbackSize) {
        if (nodeIndex == TREE_CENTER_NODE) {
            return TREE_CENTER_ICON_SIZE;
        }
        if (isOuterKeystoneTreeNode(nodeIndex)) {
            return Math.max(fallbackSize, TREE_OUTER_KEYSTONE_ICON_SIZE);
        }
        return fallbackSize;
    }

    /**
     * Outer keystones: the hunter mark node, rank 4 of speed, luck and seeker (27, 48, 62), rank 3
     * of forge (68) and the fast harvest node.
     */
    private boolean isOuterKeystoneTreeNode(int nodeIndex) {
        return nodeIndex == TREE_ARCHERY_HUNTER_MARK
                || nodeIndex == TREE_STAT_START + TREE_STAT_SPEED * TREE_STAT_RANK_COUNT + 4
                || nodeIndex == TREE_STAT_START + TREE_STAT_LUCK * TREE_STAT_RANK_COUNT + 4
                || nodeIndex == TREE_STAT_START + TREE_STAT_SEEKER * TREE_STAT_RANK_COUNT + 4
                || nodeIndex == TREE_STAT_START + TREE_STAT_FORGE * TREE_STAT_RANK_COUNT + 3
                || nodeIndex == TREE_FARMING_FAST_HARVEST;
    }

    private boolean isRoundTreeNode(int nodeIndex) {
        return isStatTreeNode(nodeIndex);
    }

    /**
     * Names and details come from translation keys built from the node's id, e.g.
     * skill.skills.tree.basic.<id>.name.
     */
    private String basicSkillName(int iconIndex) {
        return tr("skill.skills.tree.basic." + TREE_BASIC_ICONS[iconIndex] + ".name");
    }

    private String comboSkillName(int comboIndex) {
        return tr("skill.skills.tree.combo." + TREE_COMBO_ICONS[comboIndex] + ".name");
    }

    private String statSkillBaseName(int stat) {
        return tr("skill.skills.tree.stat." + TREE_STAT_IDS[stat] + ".name");
    }

    /**
     * Ranks 0 to 4 map to gray_1..gray_5 and ranks 5 and 6 to gold_1 and gold_2, so luck rank 6 is
     * stat_luck_gold_2.
     */
    private String statSkillTextureId(int stat, int rank) {
        String tier = rank < TREE_STAT_GRAY_RANK_COUNT ? "gray_" + (rank + 1) : "gold_" + (rank - TREE_STAT_GRAY_RANK_COUNT + 1);
        return "stat_" + TREE_STAT_IDS[stat] + "_" + tier;
    }

    /**
     * All ranks of a stat share the base name; the rank shows only through its details, cost and
     * requirement.
     */
    private String statSkillName(int stat, int rank) {
        return statSkillBaseName(stat);
    }

    private String extraSkillName(int extraIndex) {
        return tr("skill.skills.tree.basic." + TREE_EXTRA_ICONS[extraIndex] + ".name");
    }

    /**
     * The description receives three arguments: details with any requirement lines appended, the
     * cost, then the status text.
     */
    private String statSkillDescription(int stat, int rank, int nodeIndex) {
        return tr("skill.skills.tree.stat.description",
                treeSkillDetailsWithRequirements(statSkillDetails(stat, rank), nodeIndex),
                treeSkillCost(nodeIndex),
                treeSkillStatus(nodeIndex));
    }

    /**
     * The percent is rounded from the rank's fraction, so 0.02 shows as 2.
     */
    private String statSkillDetails(int stat, int rank) {
        int percent = (int) Math.round(TREE_STAT_VALUES[stat][rank] * 100.0D);
        return tr("skill.skills.tree.stat." + TREE_STAT_IDS[stat] + ".detail", percent);
    }

    private String basicSkillDescription(int branch, int tier, int iconIndex) {
        return tr("skill.skills.tree.description_with_cost",
                treeSkillDetailsWithRequirements(basicSkillDetails(TREE_BASIC_ICONS[iconIndex]), iconIndex),
                treeSkillCost(iconIndex),
                treeSkillStatus(iconIndex));
    }

    private String comboSkillDescription(int comboIndex) {
        int nodeIndex = TREE_BASIC_COUNT + comboIndex;
        return tr("skill.skills.tree.description_with_cost",
                treeSkillDetailsWithRequirements(comboSkillDetails(TREE_COMBO_ICONS[comboIndex]), nodeIndex),
                treeSkillCost(nodeIndex),
                treeSkillStatus(nodeIndex));
    }

    private String extraSkillDescription(int extraIndex, int nodeIndex) {
        return tr("skill.skills.tree.description_with_cost",
                treeSkillDetailsWithRequirements(extraSkillDetails(nodeIndex), nodeIndex),
                treeSkillCost(nodeIndex),
                treeSkillStatus(nodeIndex));
    }

    /**
     * Multi-level extras use level-numbered keys, cat landing 1 to 4 and danger instinct 1 to 5;
     * every other extra uses the plain basic details key.
     */
    private String extraSkillDetails(int nodeIndex) {
        String id = TREE_EXTRA_ICONS[nodeIndex - TREE_EXTRA_START];
        if (nodeIndex >= TREE_AGILITY_CAT_LANDING_1 && nodeIndex <= TREE_AGILITY_CAT_LANDING_4) {
            return tr("skill.skills.tree.basic." + id + ".level." + (nodeIndex - TREE_AGILITY_CAT_LANDING_1 + 1) + ".details");
        }
        if (nodeIndex >= TREE_AGILITY_DANGER_INSTINCT_1 && nodeIndex <= TREE_AGILITY_DANGER_INSTINCT_5) {
            return tr("skill.skills.tree.basic." + id + ".level." + (nodeIndex - TREE_AGILITY_DANGER_INSTINCT_1 + 1) + ".details");
        }
        return basicSkillDetails(id);
    }

    private String comboRequirementText(int branch) {
        return branch == TREE_BRANCH_WOODCUTTING
                ? basicSkillName(TREE_WOODCUTTING_ROOT_CUT) + " - " + TREE_BRANCH_IDS[branch]
                : branchName(branch);
    }

    private String branchName(int branch) {
        return tr("skill.skills.tree.branch." + TREE_BRANCH_IDS[branch]);
    }

    private String basicSkillDetails(String iconId) {
        return tr("skill.skills.tree.basic." + iconId + ".details");
    }

    private String comboSkillDetails(String iconId) {
        return tr("skill.skills.tree.combo." + iconId + ".details");
    }

    /**
     * Requirement text is appended after a blank line only when the node has requirements.
     */
    private String treeSkillDetailsWithRequirements(String details, int nodeIndex) {
        String requirements = treeSkillLevelRequirementDetails(nodeIndex);
        return requirements.isEmpty() ? details : details + "\n\n" + requirements;
    }

    /**
     * A header, then one line per (skill, level) pair showing the skill name, the required level
     * and the player's current level from ClientSkills.
     */
    private String treeSkillLevelRequirementDetails(int nodeIndex) {
        int[] requirements = treeSkillLevelRequirements(nodeIndex);
        if (requirements.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder(tr("skill.skills.tree.requirement.header"));
        for (int i = 0; i + 1 < requirements.length; i += 2) {
            int skillIndex = requirements[i];
            int requiredLevel = requirements[i + 1];
            builder.append("\n").append(tr(
                    "skill.skills.tree.requirement.line",
                    treeRequirementSkillName(skillIndex),
                    requiredLevel,
                    ClientSkills.getLevel(skillIndex)));
        }
        return builder.toString();
    }

    /**
     * Returns the need-level message for the first unmet pair in order, or an empty string once
     * all are met.
     */
    private String treeSkillLevelStatus(int nodeIndex) {
        int[] requirements = treeSkillLevelRequirements(nodeIndex);
        for (int i = 0; i + 1 < requirements.length; i += 2) {
            int skillIndex = requirements[i];
            int requiredLevel = requirements[i + 1];
            int currentLevel = ClientSkills.getLevel(skillIndex);
            if (currentLevel < requiredLevel) {
                return tr("skill.skills.tree.status.need_level", treeRequirementSkillName(skillIndex), requiredLevel, currentLevel);
            }
        }
        return "";
    }

    /**
     * Checks the same pairs; a node with no requirements passes.
     */
    private boolean treeLevelRequirementsMet(int nodeIndex) {
        int[] requirements = treeSkillLevelRequirements(nodeIndex);
        for (int i = 0; i + 1 < requirements.length; i += 2) {
            if (ClientSkills.getLevel(requirements[i]) < requirements[i + 1]) {
                return false;
            }
        }
        return true;
    }

    // Returns pairs of (skill index, required level).
    private int[] treeSkillLevelRequirements(int nodeIndex) {
        // The centre, the first node of each of the six chains linked to the centre, and removed
        // nodes have no level requirement.
        if (nodeIndex == TREE_CENTER_NODE || isFirstTreeLineNode(nodeIndex) || isRemovedTreeNode(nodeIndex)) {
            return new int[0];
        }
        // Basic tier t needs its own branch skill at step t + 1, so tier 0 needs 5, tier 1 needs
        // 10 and tier 2 needs 16; branch order matches the TREE_REQ_* indices.
        if (nodeIndex >= 0 && nodeIndex < TREE_BASIC_COUNT) {
            int branch = nodeIndex / 3;
            int tier = nodeIndex % 3;
            return req(branch, treeRequirementLevel(tier + 1));
        }
        // Stat rank r needs the mapped skill at step r + 1, rising from level 5 at rank 0 to level
        // 50 at rank 6.
        if (isStatTreeNode(nodeIndex)) {
            int offset = nodeIndex - TREE_STAT_START;
            int stat = offset / TREE_STAT_RANK_COUNT;
            int rank = offset % TREE_STAT_RANK_COUNT;
            return req(treeStatRequirementSkill(stat), treeRequirementLevel(rank + 1));
        }
        // Each combo needs two skills; the soul clone combo needs 35 in both where the knightly
        // combo needs 30.
        if (nodeIndex == TREE_COMBO_ARCHERY_WHIRLWIND) {
            return req(TREE_REQ_COMBAT, 30, TREE_REQ_ARCHERY, 30);
        }
        if (nodeIndex == TREE_COMBO_BERSERKER_AXE) {
            return req(TREE_REQ_COMBAT, 25, TREE_REQ_WOODCUTTING, 25);
        }
        if (nodeIndex == TREE_COMBO_KNIGHTLY_BREAKTHROUGH || nodeIndex == TREE_COMBO_SOUL_CLONE) {
            return req(TREE_REQ_COMBAT, nodeIndex == TREE_COMBO_SOUL_CLONE ? 35 : 30,
                    TREE_REQ_DEFENSE, nodeIndex == TREE_COMBO_SOUL_CLONE ? 35 : 30);
        }
        // Cat landing level k (1 to 4) needs defense at step k: 5, 10, 16, 23.
        if (nodeIndex >= TREE_AGILITY_CAT_LANDING_1 && nodeIndex <= TREE_AGILITY_CAT_LANDING_4) {
            return req(TREE_REQ_DEFENSE, treeRequirementLevel(nodeIndex - TREE_AGILITY_CAT_LANDING_1 + 1));
        }
        // Danger instinct level k needs defense at step k + 2: 16, 23, 30, 40, 50.
        if (nodeIndex >= TREE_AGILITY_DANGER_INSTINCT_1 && nodeIndex <= TREE_AGILITY_DANGER_INSTINCT_5) {
            return req(TREE_REQ_DEFENSE, treeRequirementLevel(nodeIndex - TREE_AGILITY_DANGER_INSTINCT_1 + 3));
        }
        // Soul clone extras need both combat and defense at steps 4 to 7: 23, 30, 40, 50.
        if (nodeIndex >= TREE_SOUL_CLONE_SECOND && nodeIndex <= TREE_SOUL_CLONE_FULL_DAMAGE) {
            return req(TREE_REQ_COMBAT, treeRequirementLevel(nodeIndex - TREE_SOUL_CLONE_SECOND + 4),
                    TREE_REQ_DEFENSE, treeRequirementLevel(nodeIndex - TREE_SOUL_CLONE_SECOND + 4));
        }
        if (nodeIndex == TREE_COMBAT_FRENZY) {
            return req(TREE_REQ_COMBAT, 16);
        }
        if (nodeIndex == TREE_BERSERK) {
            return req(TREE_REQ_COMBAT, 30);
        }
        if (nodeIndex == TREE_IRON_ENDURANCE) {
            return req(TREE_REQ_DEFENSE, 10);
        }
        if (nodeIndex == TREE_LAST_CHANCE) {
            return req(TREE_REQ_DEFENSE, 23);
        }
        if (nodeIndex == TREE_DEEP_MINER) {
            return req(TREE_REQ_MINING, 16);
        }
        if (nodeIndex == TREE_HIDDEN_DEPOSITS) {
            return req(TREE_REQ_MINING, 23);
        }
        if (nodeIndex == TREE_SHAFT_MASTER) {
            return req(TREE_REQ_ARCHERY, 23);
        }
        // Every valid node is handled above, so only indices outside 0..99 reach this.
        return new int[0];
    }

    /**
     * The first node of each of the six chains that buildTreeNodeParents links to the centre.
     */
    private boolean isFirstTreeLineNode(int nodeIndex) {
        return nodeIndex == TREE_COMBAT_BLADE_RIFT
                || nodeIndex == TREE_BASIC_MINING
                || nodeIndex == TREE_BASIC_WOODCUTTING
                || nodeIndex == TREE_BASIC_DEFENSE
                || nodeIndex == TREE_AGILITY_LIGHT_STEP
                || nodeIndex == TREE_STAT_START + TREE_STAT_MOB_DROP * TREE_STAT_RANK_COUNT;
    }

    /**
     * Which skill's level gates each stat chain; the default is not reached for the eight defined
     * stat types.
     */
    private int treeStatRequirementSkill(int stat) {
        return switch (stat) {
            case TREE_STAT_SPEED -> TREE_REQ_DEFENSE;
            case TREE_STAT_MINING, TREE_STAT_SEEKER, TREE_STAT_FORGE -> TREE_REQ_MINING;
            case TREE_STAT_DAMAGE, TREE_STAT_MOB_DROP -> TREE_REQ_COMBAT;
            case TREE_STAT_LUCK, TREE_STAT_COOKING -> TREE_REQ_FARMING;
            default -> TREE_REQ_COMBAT;
        };
    }

    /**
     * Clamps the step into the table, so negative steps give 0 and steps past 7 give 50.
     */
    private int treeRequirementLevel(int step) {
        int index = Math.max(0, Math.min(TREE_LEVEL_REQUIREMENT_STEPS.length - 1, step));
        return TREE_LEVEL_REQUIREMENT_STEPS[index];
    }

    /**
     * Builds flat (skill, level) pairs with each level clamped to 1..50, so a step-0 level of 0
     * becomes 1.
     */
    private int[] req(int skillIndex, int level) {
        return new int[]{skillIndex, Math.min(50, Math.max(1, level))};
    }

    private int[] req(int firstSkillIndex, int firstLevel, int secondSkillIndex, int secondLevel) {
        return new int[]{
                firstSkillIndex,
                Math.min(50, Math.max(1, firstLevel)),
                secondSkillIndex,
                Math.min(50, Math.max(1, secondLevel))
        };
    }

    /**
     * Out-of-range indices show the unknown-skill text instead of throwing.
     */
    private String treeRequirementSkillName(int skillIndex) {
        if (skillIndex < 0 || skillIndex >= TREE_REQUIREMENT_SKILL_IDS.length) {
            return tr("skill.skills.tree.unknown");
        }
        return tr("skill.skills." + TREE_REQUIREMENT_SKILL_IDS[skillIndex]);
    }

    /**
     * Enables the buy button only when the XP cost is positive, f_96541_ and its f_91074_ exist,
     * and either m_150110_().f_35937_ is set or f_36079_ is at least the cost; it runs every tree
     * frame so the button follows the current state.
     */
    private void updateTreePointPurchaseButtonState() {
        if (buyPointButton == null) {
            return;
        }
        int cost = ClientSkills.getSkillPointBuyXpCost();
        buyPointButton.f_93623_ = cost > 0 && f_96541_ != null && f_96541_.f_91074_ != null
                && (f_96541_.f_91074_.m_150110_().f_35937_ || f_96541_.f_91074_.f_36079_ >= cost);
    }

    /**
     * Draws the cost, or the max text when the cost is zero or below, centred 4 units under the
     * buy button at 0.68 scale; red when the button is disabled, gold otherwise.
     */
    private void drawTreePointPurchaseHint(GuiGraphics graphics) {
        if (buyPointButton == null || !buyPointButton.f_93624_) {
            return;
        }
        int cost = ClientSkills.getSkillPointBuyXpCost();
        int color = buyPointButton.f_93623_ ? 0xFFE8D57A : 0xFFB85A4A;
        String text = cost <= 0 ? tr("gui.skills.buy_tree_point_max") : tr("gui.skills.buy_tree_point_cost", cost);
        drawCenteredStringScaled(graphics, text, buyPointButton.m_252754_() + buyPointButton.m_5711_() / 2, buyPointButton.m_252907_() + BUTTON_HEIGHT + 4, cost <= 0 ? 0xFFE8D57A : color, 0.68F);
    }

    /**
     * Draws one node and reports hover. Icon, frame, hitbox and overlay sizes all derive from size
     * times treeScale, floored at 14 and kept even. Drawing is skipped when the frame lies fully
     * off screen, but the hitbox test still runs, and a hit returns this node's name and
     * description in place of the incoming hover.
     */
    private TreeHover drawTreeNode(GuiGraphics graphics, ResourceLocation texture, String name, String description, int worldX, int worldY, int size, int nodeIndex, int mouseX, int mouseY, TreeHover currentHover) {
        int x = screenX(worldX);
        int y = screenY(worldY);
        int scaledSize = stableTreeSize(Math.max(14, (int) Math.round(size * treeScale)));
        boolean unlocked = ClientSkills.isTreeSkillUnlocked(nodeIndex);
        boolean visuallyRevealed = unlocked || isTreeUnlockVisuallyRevealed(nodeIndex);
        // Available means reachable, level requirements met and enough points; it only selects
        // overlay and outline colours.
        boolean available = treeSkillPrerequisitesMet(nodeIndex) && treeLevelRequirementsMet(nodeIndex) && ClientSkills.getSkillPoints() >= treeSkillCost(nodeIndex);
        boolean animating = nodeIndex == treeUnlockAnimatingNode && !unlocked;
        int baseFrameSize = treeFrameDisplaySize(nodeIndex, scaledSize);
        int hitboxSize = treeHitboxDisplaySize(nodeIndex, scaledSize, baseFrameSize);
        boolean hovered = isPointInScreenNode(mouseX, mouseY, x, y, hitboxSize, false);
        // While charging, the frame pulses up to 8% larger on a sine of the tick count; a hovered
        // node grows about 3.5% with a faint wobble. Taking the max with the base size stops the
        // negative half of the pulse from shrinking the frame.
        double pulse = animating ? 1.0D + Math.sin(treeUnlockAnimationTick * 0.55D) * 0.08D : hovered
                ? 1.035D + Math.sin((treeUnlockAnimationTick + nodeIndex) * 0.18D) * 0.006D
                : 1.0D;
        int frameSize = stableTreeSize(Math.max(baseFrameSize, (int) Math.round(baseFrameSize * pulse)));
        int half = frameSize / 2;

        if (x + half >= 0 && x - half <= f_96543_ && y + half >= 0 && y - half <= f_96544_) {
            // Stat icons sample 64-pixel sources and others 128; the centre icon fills 86% of its
            // frame and others 54%, but no icon exceeds the scaled size.
            int sourceSize = isStatTreeNode(nodeIndex) ? TREE_STAT_TEXTURE_SOURCE_SIZE : TREE_DEFAULT_TEXTURE_SOURCE_SIZE;
            double iconFrameShare = nodeIndex == TREE_CENTER_NODE ? 0.86D : 0.54D;
            int iconSize = stableTreeSize(Math.max(10, Math.min(scaledSize, (int) Math.round(frameSize * iconFrameShare))));
            if (nodeIndex == TREE_CENTER_NODE) {
                blitCenterSkillTreeIcon(graphics, texture, x, y, iconSize);
            } else {
                blitSkillTreeIcon(graphics, texture, x, y, iconSize, sourceSize);
            }
            blitTreeFrame(graphics, treeFrameTexture(nodeIndex), x, y, frameSize);
            // Locked nodes get an overlay: the charging node shows the receding veil, others a
            // tint that is lighter when the node is available.
            if (!visuallyRevealed) {
                int overlaySize = treeOverlayDisplaySize(nodeIndex, iconSize, frameSize);
                if (animating) {
                    drawTreeUnlockVeil(graphics, x, y, overlaySize, treeUnlockProgress(), false);
                } else {
                    drawTreeLockOverlay(graphics, x, y, overlaySize, 0.0D, available ? 0x4A5D6470 : 0x78161A20, false);
                }
            }
        }

        // The outline colour gives the state: gold when unlocked or revealed, green when
        // available, red otherwise; it is at least six pixels wider than the icon and 72% of the
        // frame, or 90% for the centre.
        if (hovered) {
            int outline = visuallyRevealed ? 0xFFE8D57A : available ? 0xFF7FE884 : 0xFFB85A4A;
            int outlineSize = stableTreeSize(Math.max(scaledSize + 6, (int) Math.round(frameSize * 0.72D)));
            if (nodeIndex == TREE_CENTER_NODE) {
                outlineSize = stableTreeSize(Math.max(outlineSize, (int) Math.round(frameSize * 0.90D)));
            }
            int outlineHalf = outlineSize / 2;
            drawTreeNodeOutline(graphics, x - outlineHalf, y - outlineHalf, outlineSize, outline);
            return new TreeHover(name, description);
        }
        return currentHover;
    }

    /**
     * The veil is the lock overlay in a fixed grey driven by charge progress, so it uncovers the
     * node as the charge runs.
     */
    private void drawTreeUnlockVeil(GuiGraphics graphics, int centerX, int centerY, int size, double progress, boolean round) {
        drawTreeLockOverlay(graphics, centerX, centerY, size, progress, 0x805D6470, round);
    }

    // Covers the node from the top down; progress shrinks the covered area with an ease-out curve.
    private void drawTreeLockOverlay(GuiGraphics graphics, int centerX, int centerY, int size, double progress, int color, boolean round) {
        int left = centerX - size / 2;
        int top = centerY - size / 2;
        int right = left + size;
        int bottom = top + size;
        // Ease-out cubic: progress 0.5 gives 0.875, so on a 16-pixel overlay the covered part
        // starts 14 pixels down and only a 2-pixel strip remains; at 0 the whole square is covered
        // and at 1 nothing is drawn.
        double eased = 1.0D - Math.pow(1.0D - clampDouble(progress, 0.0D, 1.0D), 3.0D);
        int veilTop = top + (int) Math.round(size * eased);
        if (veilTop >= bottom) {
            return;
        }
        if (!round) {
            graphics.m_280509_(left, veilTop, right, bottom, color);
            return;
        }

        int radius = size / 2;
        for (int y = Math.max(veilTop, top); y < bottom; y++) {
            double dy = y + 0.5 - centerY;
            int dx = (int) Math.floor(Math.sqrt(Math.max(0.0D, radius * radius - dy * dy)));
            graphics.m_280509_(centerX - dx, y, centerX + dx + 1, y + 1, color);
        }
    }

    private void drawTreeCircleOutline(GuiGraphics graphics, int centerX, int centerY, int radius, int thickness, int color) {
        int inner = Math.max(0, radius - thickness);
        for (int y = -radius; y <= radius; y++) {
            int outerDx = (int) Math.floor(Math.sqrt(Math.max(0.0D, radius * radius - y * y)));
            int innerDx = Math.abs(y) >= inner ? 0 : (int) Math.floor(Math.sqrt(Math.max(0.0D, inner * inner - y * y)));
            graphics.m_280509_(centerX - outerDx, centerY + y, centerX - innerDx, centerY + y + 1, color);
            graphics.m_280509_(centerX + innerDx + 1, centerY + y, centerX + outerDx + 1, centerY + y + 1, color);
        }
    }

    /**
     * Checks in order: already unlocked, parents not unlocked, first unmet level, not enough
     * points, and otherwise the unlock prompt with its cost.
     */
    private String treeSkillStatus(int nodeIndex) {
        int cost = treeSkillCost(nodeIndex);
        if (ClientSkills.isTreeSkillUnlocked(nodeIndex)) {
            return tr("skill.skills.tree.status.unlocked");
        }
        if (!treeSkillPrerequisitesMet(nodeIndex)) {
            return tr("skill.skills.tree.status.locked", cost);
        }
        String levelStatus = treeSkillLevelStatus(nodeIndex);
        if (!levelStatus.isEmpty()) {
            return levelStatus;
        }
        int points = ClientSkills.getSkillPoints();
        if (points < cost) {
            return tr("skill.skills.tree.status.need_points", cost, points);
        }
        return tr("skill.skills.tree.status.unlock", cost);
    }

    /**
     * Cost by node kind: removed nodes 0, basic nodes by tier from TREE_BASIC_COSTS, the berserker
     * axe combo 2, stat ranks 1 or 2, extras 1, and the other combos 3.
     */
    private int treeSkillCost(int nodeIndex) {
        if (isRemovedTreeNode(nodeIndex)) {
            return 0;
        }
        if (nodeIndex < TREE_BASIC_COUNT) {
            return TREE_BASIC_COSTS[nodeIndex % 3];
        }
        if (nodeIndex == TREE_COMBO_BERSERKER_AXE) {
            return TREE_BASIC_COSTS[2];
        }
        if (isStatTreeNode(nodeIndex)) {
            return treeStatRank(nodeIndex) < TREE_STAT_GRAY_RANK_COUNT ? TREE_STAT_GRAY_COST : TREE_STAT_GOLD_COST;
        }
        if (isExtraTreeNode(nodeIndex)) {
            return 1;
        }
        return TREE_COMBO_COST;
    }

    // A node is reachable when it has no parents or any parent is unlocked.
    private boolean treeSkillPrerequisitesMet(int nodeIndex) {
        // Invalid and removed indices are never reachable. Only ClientSkills is consulted here,
        // not the visual reveal, so children of a node whose request is still pending stay
        // unreachable until the server state arrives.
        if (nodeIndex < 0 || nodeIndex >= TREE_NODE_COUNT || isRemovedTreeNode(nodeIndex)) {
            return false;
        }
        int[] parents = TREE_NODE_PARENTS[nodeIndex];
        if (parents.length == 0) {
            return true;
        }
        for (int parent : parents) {
            if (ClientSkills.isTreeSkillUnlocked(parent)) {
                return true;
            }
        }
        return false;
    }

    private int treeBranchCapstoneNode(int branch) {
        return branch == TREE_BRANCH_WOODCUTTING ? TREE_WOODCUTTING_ROOT_CUT : branch * 3 + 2;
    }

    /**
     * These two indices are excluded everywhere: they get no position, links, cost or requirement,
     * and are neither drawn nor hit-tested.
     */
    private static boolean isRemovedTreeNode(int nodeIndex) {
        return nodeIndex == TREE_WOODCUTTING_FOREST_SPIRIT || nodeIndex == TREE_COMBO_WILD_GARDEN;
    }

    /**
     * Four one-pixel bars along the edges of the size-by-size square whose top-left corner is (x,
     * y).
     */
    private void drawTreeNodeOutline(GuiGraphics graphics, int x, int y, int size, int color) {
        graphics.m_280509_(x, y, x + size, y + 1, color);
        graphics.m_280509_(x, y + size - 1, x + size, y + size, color);
        graphics.m_280509_(x, y, x + 1, y + size, color);
        graphics.m_280509_(x + size - 1, y, x + size, y + size, color);
    }

    // Draws the line as a filled rectangle rotated to point from (x1, y1) to (x2, y2).
    private void drawTreeLine(GuiGraphics graphics, double x1, double y1, double x2, double y2, int color) {
        // Endpoints are rounded first so the line starts on a whole pixel, and lines shorter than
        // a pixel are skipped. The pose is moved to the start and rotated by atan2(dy, dx), then a
        // bar of ceil(length) by thickness is drawn centred on the axis; a 3-pixel thickness spans
        // -1 to 2.
        x1 = Math.round(x1);
        y1 = Math.round(y1);
        x2 = Math.round(x2);
        y2 = Math.round(y2);
        double dx = x2 - x1;
        double dy = y2 - y1;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length < 1.0) {
            return;
        }

        int thickness = Math.max(1, (int) Math.round(TREE_LINE_THICKNESS * treeScale));
        int half = thickness / 2;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(x1, y1, 0.0D);
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        graphics.m_280509_(0, -half, (int) Math.ceil(length), -half + thickness, color);
        graphics.m_280168_().m_85849_();
    }

    /**
     * The panel texture is stretched to the HUD-scaled size with the point count centred in it;
     * below 138 pixels of width the short translation is used.
     */
    private void drawTreePointsPanel(GuiGraphics graphics, TreeHover hover) {
        int panelX = treePointsPanelX();
        int panelY = treePointsPanelY();
        int panelWidth = treePointsPanelWidth();
        int panelHeight = treePointsPanelHeight();
        blitScaled(graphics, SKILL_TREE_POINTS_PANEL_TEXTURE, panelX, panelY, panelWidth, panelHeight, TREE_POINTS_PANEL_SOURCE_WIDTH, TREE_POINTS_PANEL_SOURCE_HEIGHT);
        String pointsText = panelWidth < 138
                ? tr("gui.skills.tree_points_short", ClientSkills.getSkillPoints())
                : tr("gui.skills.tree_points", ClientSkills.getSkillPoints());
        drawCenteredStringScaled(graphics, pointsText, panelX + panelWidth / 2, panelY + (panelHeight - 8) / 2, 0xFFE8D57A, (float) (0.82 * treeHudScale()));
    }

    private String firstTooltipBodyLine(String description) {
        String[] lines = description.split("\\n");
        for (int i = 0; i < lines.length - 1; i++) {
            if (tr("skill.skills.tree.label.effect").equals(lines[i]) && !lines[i + 1].isBlank()) {
                return lines[i + 1];
            }
        }
        return description.replace('\n', ' ');
    }

    private void renderSkillIcon(GuiGraphics graphics, String skillId, int x, int y, float scale) {
        renderItemIcon(graphics, iconFor(skillId), x, y, scale);
    }

    /**
     * Moves the pose so a 16-pixel item drawn at (0, 0) ends up centred on the point after
     * scaling, and offsets z by 100.
     */
    private void renderItemIcon(GuiGraphics graphics, ItemStack stack, int centerX, int centerY, float scale) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(Math.round(centerX - 8.0F * scale), Math.round(centerY - 8.0F * scale), 100.0F);
        graphics.m_280168_().m_85841_(scale, scale, scale);
        graphics.m_280480_(stack, 0, 0);
        graphics.m_280168_().m_85849_();
    }

    // Nine-slice style: top and bottom rows are drawn once, the middle row is repeated to fill the height.
    private void blitUnlockTextCell(GuiGraphics graphics, int x, int y, int height) {
        // For an 81-unit cell, the 38-pixel middle source is drawn once fully and once 7 rows high
        // before the bottom slice is placed at y + 63.
        blitUnlockTextCellRow(graphics, x, y, 0, UNLOCK_TEXT_TOP_SLICE);

        int middleSourceY = UNLOCK_TEXT_TOP_SLICE;
        int middleSourceHeight = UNLOCK_TEXT_CELL_HEIGHT - UNLOCK_TEXT_TOP_SLICE - UNLOCK_TEXT_BOTTOM_SLICE;
        int middleY = y + UNLOCK_TEXT_TOP_SLICE;
        int remainingMiddleHeight = height - UNLOCK_TEXT_TOP_SLICE - UNLOCK_TEXT_BOTTOM_SLICE;
        while (remainingMiddleHeight > 0) {
            int sliceHeight = Math.min(middleSourceHeight, remainingMiddleHeight);
            blitUnlockTextCellRow(graphics, x, middleY, middleSourceY, sliceHeight);
            middleY += sliceHeight;
            remainingMiddleHeight -= sliceHeight;
        }

        int bottomY = y + height - UNLOCK_TEXT_BOTTOM_SLICE;
        int bottomSourceY = UNLOCK_TEXT_CELL_HEIGHT - UNLOCK_TEXT_BOTTOM_SLICE;
        blitUnlockTextCellRow(graphics, x, bottomY, bottomSourceY, UNLOCK_TEXT_BOTTOM_SLICE);
    }

    /**
     * Each row draws the 18-pixel left and right edges at 1:1 and stretches the 210-pixel middle
     * to 194 units; only horizontal scaling happens here.
     */
    private void blitUnlockTextCellRow(GuiGraphics graphics, int x, int y, int sourceY, int height) {
        int middleWidth = UNLOCK_TEXT_CELL_WIDTH - UNLOCK_TEXT_CELL_LEFT_SLICE - UNLOCK_TEXT_CELL_RIGHT_SLICE;
        int sourceMiddleWidth = UNLOCK_TEXT_CELL_SOURCE_WIDTH - UNLOCK_TEXT_CELL_LEFT_SLICE - UNLOCK_TEXT_CELL_RIGHT_SLICE;
        graphics.m_280163_(UNLOCK_TEXT_CELL_TEXTURE, x, y, 0.0F, sourceY, UNLOCK_TEXT_CELL_LEFT_SLICE, height, UNLOCK_TEXT_CELL_SOURCE_WIDTH, UNLOCK_TEXT_CELL_HEIGHT);
        blitScaled(graphics, UNLOCK_TEXT_CELL_TEXTURE, x + UNLOCK_TEXT_CELL_LEFT_SLICE, y, middleWidth, height, sourceMiddleWidth, height, UNLOCK_TEXT_CELL_SOURCE_WIDTH, UNLOCK_TEXT_CELL_HEIGHT, UNLOCK_TEXT_CELL_LEFT_SLICE, sourceY);
        graphics.m_280163_(UNLOCK_TEXT_CELL_TEXTURE, x + UNLOCK_TEXT_CELL_WIDTH - UNLOCK_TEXT_CELL_RIGHT_SLICE, y, UNLOCK_TEXT_CELL_SOURCE_WIDTH - UNLOCK_TEXT_CELL_RIGHT_SLICE, sourceY, UNLOCK_TEXT_CELL_RIGHT_SLICE, height, UNLOCK_TEXT_CELL_SOURCE_WIDTH, UNLOCK_TEXT_CELL_HEIGHT);
    }

    /**
     * The shorter overloads default the texture size to the source size and the source origin to
     * (0, 0).
     */
    private void blitScaled(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int sourceWidth, int sourceHeight) {
        blitScaled(graphics, texture, x, y, width, height, sourceWidth, sourceHeight, sourceWidth, sourceHeight);
    }

    private void blitScaled(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int sourceWidth, int sourceHeight, int textureWidth, int textureHeight) {
        blitScaled(graphics, texture, x, y, width, height, sourceWidth, sourceHeight, textureWidth, textureHeight, 0, 0);
    }

    /**
     * Moves the pose to (x, y) and scales it by width / sourceWidth and height / sourceHeight,
     * then draws the source region at 1:1, so the region ends up exactly width by height;
     * textureWidth and textureHeight only set how source coordinates map into the image.
     */
    private void blitScaled(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int sourceWidth, int sourceHeight, int textureWidth, int textureHeight, int sourceX, int sourceY) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_((float) width / sourceWidth, (float) height / sourceHeight, 1.0F);
        graphics.m_280163_(texture, 0, 0, sourceX, sourceY, sourceWidth, sourceHeight, textureWidth, textureHeight);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Text is drawn at the pose origin after the translate, so the scale shrinks it toward (x, y)
     * rather than toward the screen origin.
     */
    private void drawStringScaled(GuiGraphics graphics, String text, int x, int y, int color, float scale) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280056_(f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    private void drawWrappedStringScaled(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color, float scale, int lineHeight) {
        int logicalWidth = Math.max(1, Math.round(maxWidth / scale));
        int lineY = y;
        for (String line : wrapLine(text, logicalWidth)) {
            drawStringScaled(graphics, line, x, lineY, color, scale);
            lineY += lineHeight;
        }
    }

    /**
     * Centres using the width after scaling, so 100 units of text at 0.82 starts 41 left of
     * centerX.
     */
    private void drawCenteredStringScaled(GuiGraphics graphics, String text, int centerX, int y, int color, float scale) {
        int scaledWidth = Math.round(f_96547_.m_92895_(text) * scale);
        drawStringScaled(graphics, text, centerX - scaledWidth / 2, y, color, scale);
    }

    /**
     * Starting a charge needs no other animation, a valid, non-removed, still locked node, an
     * unlocked parent, met levels and enough points; the -1 from treeNodeAt fails the range check.
     */
    private boolean canAnimateTreeUnlock(int nodeIndex) {
        return treeUnlockAnimatingNode < 0
                && nodeIndex >= 0
                && nodeIndex < TREE_NODE_COUNT
                && !isRemovedTreeNode(nodeIndex)
                && !ClientSkills.isTreeSkillUnlocked(nodeIndex)
                && treeSkillPrerequisitesMet(nodeIndex)
                && treeLevelRequirementsMet(nodeIndex)
                && ClientSkills.getSkillPoints() >= treeSkillCost(nodeIndex);
    }

    /**
     * Resets every counter and plays the first charge sound at the lowest pitch, since progress is
     * 0.
     */
    private void startTreeUnlockAnimation(int nodeIndex) {
        treeUnlockAnimatingNode = nodeIndex;
        treeUnlockAnimationTick = 0;
        treeUnlockVisualHoldTick = 0;
        treeUnlockRequestSent = false;
        treeUnlockHolding = true;
        playTreeUnlockChargeSound();
    }

    /**
     * Does nothing once the request is sent, so a release or drag after completion leaves the
     * reveal hold running; treeUnlockCompletedDuringPress is kept while a press is still active.
     */
    private void cancelTreeUnlockAnimation() {
        if (treeUnlockAnimatingNode < 0 || treeUnlockRequestSent) {
            return;
        }
        treeUnlockAnimatingNode = -1;
        treeUnlockAnimationTick = 0;
        treeUnlockVisualHoldTick = 0;
        treeUnlockRequestSent = false;
        treeUnlockHolding = false;
        if (!treeDragging) {
            treeUnlockCompletedDuringPress = false;
        }
    }

    // Holding the mouse on an available node charges the unlock; once charged the request is sent
    // and the node stays revealed until the server confirms or the hold time runs out.
    private void tickTreeUnlockAnimation() {
        // While charging, the animation stops as soon as the hold ends, panning starts or the
        // pressed node changes; otherwise it advances one tick, chimes every 5 ticks and sends the
        // request at tick 34. After sending it waits until ClientSkills reports the node or 13
        // hold ticks pass, then frees the slot.
        if (treeUnlockAnimatingNode < 0) {
            return;
        }
        if (!treeUnlockRequestSent) {
            if (!treeUnlockHolding || !treeDragging || treeDragMoved || treePressedNode != treeUnlockAnimatingNode) {
                cancelTreeUnlockAnimation();
                return;
            }
            treeUnlockAnimationTick++;
            if (treeUnlockAnimationTick % 5 == 0) {
                playTreeUnlockChargeSound();
            }
            if (treeUnlockAnimationTick >= TREE_UNLOCK_ANIMATION_TICKS) {
                treeUnlockRequestSent = true;
                treeUnlockHolding = false;
                treeUnlockCompletedDuringPress = true;
                treeUnlockVisualHoldTick = 0;
                SkillsNetwork.sendToServer(new SkillTreeUnlockRequestPacket(treeUnlockAnimatingNode));
                playTreeUnlockCompleteSound();
            }
            return;
        }

        treeUnlockVisualHoldTick++;
        if (ClientSkills.isTreeSkillUnlocked(treeUnlockAnimatingNode) || treeUnlockVisualHoldTick > TREE_UNLOCK_VISUAL_HOLD_TICKS) {
            treeUnlockAnimatingNode = -1;
            treeUnlockAnimationTick = 0;
            treeUnlockVisualHoldTick = 0;
            treeUnlockRequestSent = false;
            treeUnlockHolding = false;
        }
    }

    /**
     * Charge fraction from 0 to 1, e.g. tick 17 gives 0.5.
     */
    private double treeUnlockProgress() {
        return clampDouble(treeUnlockAnimationTick / (double) TREE_UNLOCK_ANIMATION_TICKS, 0.0D, 1.0D);
    }

    /**
     * True only for the charged node, between sending its request and the end of the hold.
     */
    private boolean isTreeUnlockVisuallyRevealed(int nodeIndex) {
        return nodeIndex == treeUnlockAnimatingNode && treeUnlockRequestSent;
    }

    /**
     * Pitch rises with progress from 0.70 to 1.15; at tick 10 it is 0.70 + 10 / 34 * 0.45 = 0.83.
     */
    private void playTreeUnlockChargeSound() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        float pitch = (float) (0.70D + treeUnlockProgress() * 0.45D);
        f_96541_.f_91074_.m_5496_(SoundEvents.f_144243_, 0.52F, pitch);
    }

    /**
     * Two layered sounds at fixed volume and pitch, skipped like the charge sound when f_96541_ or
     * its f_91074_ is missing.
     */
    private void playTreeUnlockCompleteSound() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        f_96541_.f_91074_.m_5496_(SoundEvents.f_144243_, 0.36F, 1.48F);
        f_96541_.f_91074_.m_5496_(SoundEvents.f_11871_, 0.24F, 1.28F);
    }

    /**
     * Advances the unlock animation once per call after the base work, so charge timing is counted
     * in these calls rather than in rendered frames.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        tickTreeUnlockAnimation();
    }

    /**
     * Hit test in reverse draw order, extras, stats, combos, then basics, returning the first
     * match or -1, so overlapping nodes resolve the same way as hover.
     */
    private int treeNodeAt(double mouseX, double mouseY) {
        for (int i = 0; i < TREE_EXTRA_ICONS.length; i++) {
            int nodeIndex = TREE_EXTRA_START + i;
            if (isPointInTreeNode(mouseX, mouseY, treeExtraNodeX(i), treeExtraNodeY(i), treeNodeDisplaySize(nodeIndex, TREE_EXTRA_ICON_SIZE), nodeIndex)) {
                return nodeIndex;
            }
        }
        for (int stat = 0; stat < TREE_STAT_TYPE_COUNT; stat++) {
            for (int rank = 0; rank < TREE_STAT_RANK_COUNT; rank++) {
                int nodeIndex = treeStatNodeIndex(stat, rank);
                if (isPointInTreeNode(mouseX, mouseY, treeStatNodeX(stat, rank), treeStatNodeY(stat, rank), treeNodeDisplaySize(nodeIndex, TREE_STAT_ICON_SIZE), nodeIndex)) {
                    return nodeIndex;
                }
            }
        }
        for (int i = 0; i < TREE_COMBO_ICONS.length; i++) {
            int nodeIndex = TREE_BASIC_COUNT + i;
            if (isRemovedTreeNode(nodeIndex)) {
                continue;
            }
            if (isPointInTreeNode(mouseX, mouseY, treeComboNodeX(i), treeComboNodeY(i), treeNodeDisplaySize(nodeIndex, TREE_COMBO_ICON_SIZE), nodeIndex)) {
                return nodeIndex;
            }
        }
        for (int branch = 0; branch < TREE_BRANCH_IDS.length; branch++) {
            for (int tier = 0; tier < 3; tier++) {
                int nodeIndex = branch * 3 + tier;
                if (isRemovedTreeNode(nodeIndex)) {
                    continue;
                }
                if (isPointInTreeNode(mouseX, mouseY, treeBranchNodeX(branch, tier), treeBranchNodeY(branch, tier), treeNodeDisplaySize(nodeIndex, TREE_SKILL_ICON_SIZE), nodeIndex)) {
                    return nodeIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Recomputes the same scaled size, frame and hitbox as drawTreeNode, without the hover pulse,
     * so a click lands where the hover outline was shown.
     */
    private boolean isPointInTreeNode(double mouseX, double mouseY, int worldX, int worldY, int size, int nodeIndex) {
        int x = screenX(worldX);
        int y = screenY(worldY);
        int scaledSize = stableTreeSize(Math.max(14, (int) Math.round(size * treeScale)));
        int frameSize = treeFrameDisplaySize(nodeIndex, scaledSize);
        return isPointInScreenNode(mouseX, mouseY, x, y, treeHitboxDisplaySize(nodeIndex, scaledSize, frameSize), false);
    }

    /**
     * Inclusive square test around (x, y) extending half the size on each side.
     */
    private boolean isPointInScreenNode(double mouseX, double mouseY, int x, int y, int scaledSize, boolean round) {
        int half = scaledSize / 2;
        if (!round) {
            return mouseX >= x - half && mouseX <= x + half && mouseY >= y - half && mouseY <= y + half;
        }
        double dx = mouseX - x;
        double dy = mouseY - y;
        double radius = Math.max(half, 7);
        return dx * dx + dy * dy <= radius * radius;
    }

    /**
     * Presses on a visible tree button or on the points panel go to the default handling instead
     * of starting a drag.
     */
    private boolean isMouseOverTreeControl(double mouseX, double mouseY) {
        return isMouseOverWidget(treeButton, mouseX, mouseY)
                || isMouseOverWidget(backButton, mouseX, mouseY)
                || isMouseOverWidget(buyPointButton, mouseX, mouseY)
                || (mouseX >= treePointsPanelX()
                && mouseX <= treePointsPanelX() + treePointsPanelWidth()
                && mouseY >= treePointsPanelY()
                && mouseY <= treePointsPanelY() + treePointsPanelHeight());
    }

    /**
     * Null or hidden widgets never count; the right and bottom edges are exclusive.
     */
    private boolean isMouseOverWidget(Button button, double mouseX, double mouseY) {
        return button != null
                && button.f_93624_
                && mouseX >= button.m_252754_()
                && mouseX < button.m_252754_() + button.m_5711_()
                && mouseY >= button.m_252907_()
                && mouseY < button.m_252907_() + button.m_93694_();
    }

    /**
     * Pans by the movement since the last applied point; a zero move is ignored.
     */
    private void updateTreeDrag(int mouseX, int mouseY) {
        if (!treeDragging) {
            return;
        }
        double dragX = mouseX - treeLastMouseX;
        double dragY = mouseY - treeLastMouseY;
        if (dragX != 0.0 || dragY != 0.0) {
            applyTreeCameraDrag(dragX, dragY, mouseX, mouseY);
        }
    }

    /**
     * Moves the pan, records the new reference point and reclamps, so dragging past an edge stops
     * at the limit.
     */
    private void applyTreeCameraDrag(double dragX, double dragY, double mouseX, double mouseY) {
        treePanX += dragX;
        treePanY += dragY;
        treeLastMouseX = mouseX;
        treeLastMouseY = mouseY;
        clampTreeCamera();
    }

    /**
     * The tree page consumes wheel input without changing pan or scale. Otherwise one notch up
     * (delta 1) scrolls the active list up 18 units, clamped to its range.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (skillTreePage) {
            return true;
        }
        if (unlocksPage) {
            unlockScroll = clamp(unlockScroll - (int) Math.round(delta * SCROLL_STEP), 0, maxUnlockScroll());
        } else {
            skillsScroll = clamp(skillsScroll - (int) Math.round(delta * SCROLL_STEP), 0, maxSkillsScroll());
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left press in the view below the HUD and off the controls starts a potential drag and
        // records the node under the pointer; if that node can be unlocked, its charge begins
        // immediately.
        if (skillTreePage && button == 0 && mouseY >= treeViewTop() && !isMouseOverTreeControl(mouseX, mouseY)) {
            treeDragging = true;
            treeDragMoved = false;
            treePressMouseX = mouseX;
            treePressMouseY = mouseY;
            treeLastMouseX = mouseX;
            treeLastMouseY = mouseY;
            treePressedNode = treeNodeAt(mouseX, mouseY);
            treeUnlockCompletedDuringPress = false;
            if (canAnimateTreeUnlock(treePressedNode)) {
                startTreeUnlockAnimation(treePressedNode);
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Panning begins only after the pointer has moved TREE_DRAG_THRESHOLD pixels from the
        // press; the first pan step cancels any charge and is measured from the press point, so
        // the movement made before crossing the threshold is still applied.
        if (skillTreePage && button == 0 && treeDragging) {
            double totalX = mouseX - treePressMouseX;
            double totalY = mouseY - treePressMouseY;
            if (treeDragMoved || totalX * totalX + totalY * totalY >= TREE_DRAG_THRESHOLD * TREE_DRAG_THRESHOLD) {
                if (!treeDragMoved) {
                    treeDragMoved = true;
                    cancelTreeUnlockAnimation();
                    treeLastMouseX = treePressMouseX;
                    treeLastMouseY = treePressMouseY;
                }
                updateTreeDrag((int) Math.round(mouseX), (int) Math.round(mouseY));
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // A click without panning sends an unlock request when the release lands on the
            // pressed node, no animation is running and no charge completed during this press; a
            // node whose charge started on press is not sent here, since its animation is still
            // running at release.
            if (skillTreePage && treeDragging && !treeDragMoved && treePressedNode >= 0 && treeNodeAt(mouseX, mouseY) == treePressedNode && treeUnlockAnimatingNode < 0 && !treeUnlockCompletedDuringPress) {
                SkillsNetwork.sendToServer(new SkillTreeUnlockRequestPacket(treePressedNode));
            }
            // Holding is cleared before cancelling so a running charge stops;
            // treeUnlockCompletedDuringPress is reset explicitly because cancel keeps it while
            // treeDragging is still true.
            treeUnlockHolding = false;
            cancelTreeUnlockAnimation();
            treeUnlockCompletedDuringPress = false;
            treeDragging = false;
            treeDragMoved = false;
            treePressedNode = -1;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * The tree page passes keys to the default handling; list pages scroll 18 units per arrow
     * press and 80 per page key.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (skillTreePage) {
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        int amount = switch (keyCode) {
            case GLFW.GLFW_KEY_UP -> -SCROLL_STEP;
            case GLFW.GLFW_KEY_DOWN -> SCROLL_STEP;
            case GLFW.GLFW_KEY_PAGE_UP -> -80;
            case GLFW.GLFW_KEY_PAGE_DOWN -> 80;
            default -> 0;
        };
        if (amount != 0) {
            scrollCurrent(amount);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Adds the amount to the active list's offset and clamps it to that list's range.
     */
    private void scrollCurrent(int amount) {
        if (unlocksPage) {
            unlockScroll = clamp(unlockScroll + amount, 0, maxUnlockScroll());
        } else {
            skillsScroll = clamp(skillsScroll + amount, 0, maxSkillsScroll());
        }
    }

    /**
     * Both offsets are clamped because a page switch can change which content is shown.
     */
    private void clampScrolls() {
        skillsScroll = clamp(skillsScroll, 0, maxSkillsScroll());
        unlockScroll = clamp(unlockScroll, 0, maxUnlockScroll());
    }

    /**
     * Each limit is computed from fresh data, so it follows the current snapshot.
     */
    private int maxSkillsScroll() {
        return maxScroll(skillContentHeight(ClientSkills.snapshot()), SKILLS_VIEW_HEIGHT);
    }

    private int maxUnlockScroll() {
        return maxScroll(unlockContentHeight(buildUnlockCards()), UNLOCKS_VIEW_HEIGHT);
    }

    /**
     * Zero when the content fits inside the view.
     */
    private int maxScroll(int contentHeight, int viewHeight) {
        return Math.max(0, contentHeight - viewHeight);
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * One unlock card: a title, an icon stack and its unwrapped text lines.
     */
    private record UnlockCard(String title, ItemStack icon, List<String> lines) {
    }

    /**
     * The hovered node's title and the full multi-line description used for its tooltip.
     */
    private record TreeHover(String title, String description) {
    }

    /**
     * Button whose look follows the enclosing screen's page: stretched panel art with a hover tint
     * on the tree page, three textures on the list pages; it reads skillTreePage from the
     * enclosing instance.
     */
    private class TextureButton extends Button {
        TextureButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
            // Passes f_252438_ as the final constructor argument.
            super(x, y, width, height, message, onPress, f_252438_);
        }

        void setButtonWidth(int width) {
            this.f_93618_ = width;
        }

        /**
         * Writes both size fields directly; updateButtonLayout calls it on every layout pass.
         */
        void setButtonSize(int width, int height) {
            this.f_93618_ = width;
            this.f_93619_ = height;
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Hover is computed here from the position and size fields and f_93623_ rather than
            // taken from elsewhere.
            boolean hoveredNow = f_93623_ && mouseX >= m_252754_() && mouseX < m_252754_() + f_93618_ && mouseY >= m_252907_() && mouseY < m_252907_() + f_93619_;
            if (skillTreePage) {
                blitScaled(graphics, SKILL_TREE_BUTTON_PANEL_TEXTURE, m_252754_(), m_252907_(), f_93618_, f_93619_, TREE_BUTTON_PANEL_SOURCE_WIDTH, TREE_BUTTON_PANEL_SOURCE_HEIGHT);
                if (hoveredNow) {
                    graphics.m_280509_(m_252754_() + 4, m_252907_() + 4, m_252754_() + f_93618_ - 4, m_252907_() + f_93619_ - 4, 0x55283C74);
                }
                graphics.m_280653_(f_96547_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, f_93623_ ? 0xFFF2E3A1 : 0xFF777777);
                return;
            }

            // Disabled buttons use the pressed texture and grey text, while enabled ones switch
            // between the normal and hover textures.
            ResourceLocation texture = f_93623_ ? (hoveredNow ? BUTTON_HOVER_TEXTURE : BUTTON_NORMAL_TEXTURE) : BUTTON_PRESSED_TEXTURE;
            blitScaled(graphics, texture, m_252754_(), m_252907_(), f_93618_, f_93619_, BUTTON_WIDTH, BUTTON_HEIGHT);
            graphics.m_280653_(f_96547_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, f_93623_ ? 0xFFF2E3A1 : 0xFF777777);
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            // After the base behaviour, every mouse activation calls m_93692_(false) and clears
            // the screen's m_7522_, like the handlers set up in m_7856_.
            super.m_5716_(mouseX, mouseY);
            m_93692_(false);
            SkillsScreen.this.m_7522_(null);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Enter, keypad Enter and Space call m_5691_ and then the same two calls as a mouse
            // activation.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) {
                m_5691_();
                m_93692_(false);
                SkillsScreen.this.m_7522_(null);
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
    }
}
