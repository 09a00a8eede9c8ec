/*
 * Shows a radial menu of four active skills around the screen centre, each entry holding a fixed
 * offset, skill id, tree node index and icon path. Hovering updates a remembered selection that
 * persists after the pointer leaves. A left click on a slot, or a key matching the open-menu
 * mapping, sends a named-skill request through SkillNetworkHandler only if ClientSkills reports
 * the node unlocked, then closes the screen either way. Drawing and hit testing use the same slot
 * arithmetic, so changes to one must be matched in the other.
 */
package com.norrilin.skills.client;

import com.norrilin.skills.ClientSkills;
import com.norrilin.skills.SkillsMod;
import com.norrilin.skills.network.SkillNetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class SkillQuickMenuScreen extends Screen {
    private static final int SLOT_SIZE = 34;
    private static final int ICON_SIZE = 24;

    /**
     * Offsets are pixels from the screen centre to each slot's middle; with SLOT_SIZE 34 the slots
     * at (0, -58), (-66, 38), (66, 38) and (0, 94) do not overlap, so the first-match hit test
     * never has to choose between two.
     */
    private static final MenuEntry[] ENTRIES = new MenuEntry[] {
            new MenuEntry("archery_hunter_mark", SkillsMod.TREE_ARCHERY_HUNTER_MARK,
                    "skill.skills.active.archery_hunter_mark.name",
                    "skill.skills.active.archery_hunter_mark.description",
                    "basic", "archery_hunter_mark", 0, -58),
            new MenuEntry("defense_reflecting_shield", SkillsMod.TREE_DEFENSE_REFLECTING_SHIELD,
                    "skill.skills.active.defense_reflecting_shield.name",
                    "skill.skills.active.defense_reflecting_shield.description",
                    "basic", "defense_reflecting_shield", -66, 38),
            new MenuEntry("defense_guard_stance", SkillsMod.TREE_DEFENSE_GUARD_STANCE,
                    "skill.skills.active.defense_guard_stance.name",
                    "skill.skills.active.defense_guard_stance.description",
                    "basic", "defense_guard_stance", 66, 38),
            new MenuEntry("combo_soul_clone", SkillsMod.TREE_COMBO_SOUL_CLONE,
                    "skill.skills.active.combo_soul_clone.name",
                    "skill.skills.active.combo_soul_clone.description",
                    "combo", "combat_defense_soul_clone", 0, 94)
    };

    /**
     * Last entry hovered or clicked; null until then and never cleared by this class, so moving
     * off every slot keeps the previous choice.
     */
    private MenuEntry selectedEntry;

    public SkillQuickMenuScreen() {
        super(Component.m_237115_("screen.skills.active_menu"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Darkens the whole screen with translucent black before anything else so slots and text
        // draw on top; the heading lines start 180 pixels above centre.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x66000000);

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        MenuEntry hovered = hoveredEntry(mouseX, mouseY, centerX, centerY);
        if (hovered != null) {
            selectedEntry = hovered;
        }

        if (selectedEntry == null) {
            drawPromptText(graphics, centerX, centerY - 180);
        } else {
            drawSelectionText(graphics, selectedEntry, centerX, centerY - 180);
        }

        for (MenuEntry entry : ENTRIES) {
            boolean isHovered = entry == hovered;
            boolean isSelected = entry == selectedEntry;
            drawEntry(graphics, entry, centerX, centerY, isHovered, isSelected);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; another button, or a click outside every slot, falls
        // through to the superclass.
        if (button == 0) {
            MenuEntry entry = hoveredEntry(mouseX, mouseY, this.f_96543_ / 2, this.f_96544_ / 2);
            if (entry != null) {
                selectedEntry = entry;
                activateSelectedAndClose();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        // A matching key fires whatever is already selected, possibly nothing, without checking
        // the pointer position.
        if (SkillKeybinds.activeMenuKeyMatches(keyCode, scanCode)) {
            activateSelectedAndClose();
            return true;
        }
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    private void activateSelectedAndClose() {
        // A locked or null selection sends nothing, but the m_91152_(null) call below still runs,
        // so the menu closes in every case.
        if (selectedEntry != null && ClientSkills.isTreeSkillUnlocked(selectedEntry.nodeIndex())) {
            SkillNetworkHandler.sendUseNamedSkill(selectedEntry.skillId());
        }
        Minecraft.m_91087_().m_91152_(null);
    }

    private void drawPromptText(GuiGraphics graphics, int centerX, int topY) {
        graphics.m_280137_(this.f_96547_, tr("gui.skills.active_menu.title"), centerX, topY, 0xFFFFFFFF);
        graphics.m_280137_(this.f_96547_, tr("gui.skills.active_menu.prompt"), centerX, topY + 18, 0xFFE8D57A);
    }

    private void drawSelectionText(GuiGraphics graphics, MenuEntry entry, int centerX, int topY) {
        // Locked entries show a grey title and red locked text instead of the description.
        boolean unlocked = ClientSkills.isTreeSkillUnlocked(entry.nodeIndex());
        int titleColor = unlocked ? 0xFFFFFFFF : 0xFF999999;
        int detailColor = unlocked ? 0xFFE8D57A : 0xFFFF5555;
        String detail = unlocked ? tr(entry.descriptionKey()) : tr("gui.skills.active_menu.locked");

        graphics.m_280137_(this.f_96547_, tr(entry.titleKey()), centerX, topY, titleColor);
        graphics.m_280137_(this.f_96547_, detail, centerX, topY + 18, detailColor);
        graphics.m_280137_(this.f_96547_, tr("gui.skills.active_menu.release_hint"), centerX, topY + 36, 0xFF66F0FF);
    }

    private void drawEntry(GuiGraphics graphics, MenuEntry entry, int centerX, int centerY,
            boolean hovered, boolean selected) {
        // Subtracting half of SLOT_SIZE turns the centre offset into the slot's top-left corner;
        // hoveredEntry repeats this exact arithmetic.
        int x = centerX + entry.offsetX() - SLOT_SIZE / 2;
        int y = centerY + entry.offsetY() - SLOT_SIZE / 2;
        boolean unlocked = ClientSkills.isTreeSkillUnlocked(entry.nodeIndex());
        int border = selected || hovered ? 0xFFFFD76A : 0xBB4D5664;
        int shadow = 0x99000000;

        // Frames are drawn from the shadow two pixels out to the border one pixel out, plus a gold
        // halo three pixels out when the slot is hovered or selected.
        drawFrame(graphics, x - 2, y - 2, SLOT_SIZE + 4, SLOT_SIZE + 4, shadow);
        drawFrame(graphics, x - 1, y - 1, SLOT_SIZE + 2, SLOT_SIZE + 2, border);
        if (selected || hovered) {
            drawFrame(graphics, x - 3, y - 3, SLOT_SIZE + 6, SLOT_SIZE + 6, 0x88D8B756);
        }

        ResourceLocation icon = new ResourceLocation("skills",
                "textures/gui/skill_tree/" + entry.iconFolder() + "/" + entry.iconId() + ".png");
        // The 24-pixel icon is inset by (34 - 24) / 2 = 5 pixels on each side of the slot.
        graphics.m_280163_(icon, x + (SLOT_SIZE - ICON_SIZE) / 2,
                y + (SLOT_SIZE - ICON_SIZE) / 2, 0.0f, 0.0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

        if (!unlocked) {
            // Locked slots get a translucent black square over both icon and border.
            graphics.m_280509_(x - 1, y - 1, x + SLOT_SIZE + 1, y + SLOT_SIZE + 1, 0x99000000);
        }
    }

    private void drawFrame(GuiGraphics graphics, int x, int y, int sizeX, int sizeY, int color) {
        // Fills only the four one-pixel edges of the box, leaving its inside untouched.
        graphics.m_280509_(x, y, x + sizeX, y + 1, color);
        graphics.m_280509_(x, y + sizeY - 1, x + sizeX, y + sizeY, color);
        graphics.m_280509_(x, y, x + 1, y + sizeY, color);
        graphics.m_280509_(x + sizeX - 1, y, x + sizeX, y + sizeY, color);
    }

    private MenuEntry hoveredEntry(double mouseX, double mouseY, int centerX, int centerY) {
        for (MenuEntry entry : ENTRIES) {
            int x = centerX + entry.offsetX() - SLOT_SIZE / 2;
            int y = centerY + entry.offsetY() - SLOT_SIZE / 2;
            // Bounds are inclusive at both ends, so each hit area is 35 pixels wide; on a 400 by
            // 300 screen the top slot covers x 183 to 217 and y 75 to 109.
            if (mouseX >= x && mouseX <= x + SLOT_SIZE && mouseY >= y && mouseY <= y + SLOT_SIZE) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Builds a Component from the key and arguments with m_237110_ and returns its string form.
     */
    private static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    private record MenuEntry(
            String skillId,
            int nodeIndex,
            String titleKey,
            String descriptionKey,
            String iconFolder,
            String iconId,
            int offsetX,
            int offsetY) {
    }
}
