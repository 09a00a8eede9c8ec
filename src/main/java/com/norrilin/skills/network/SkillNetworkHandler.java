/*
 * Client-side entry points that wrap each skill action in its own packet and send it to the server
 * through SkillsNetwork.
 */
package com.norrilin.skills.network;

import com.norrilin.skills.SkillsNetwork;

public final class SkillNetworkHandler {
    private SkillNetworkHandler() {}

    public static void sendUseActiveSkill() {
        SkillsNetwork.sendToServer(new UseActiveSkillPacket());
    }

    public static void sendSwitchActiveSkill() {
        SkillsNetwork.sendToServer(new SwitchActiveSkillPacket());
    }

    public static void sendUseNamedSkill(String skillId) {
        SkillsNetwork.sendToServer(new UseNamedSkillPacket(skillId));
    }
}
