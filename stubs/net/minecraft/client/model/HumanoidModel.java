// Stand-in for Minecraft's HumanoidModel (the game is not served here): only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends Model {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.getChild("head");
        f_102809_ = root.getChild("hat");
        f_102810_ = root.getChild("body");
        f_102811_ = root.getChild("right_arm");
        f_102812_ = root.getChild("left_arm");
        f_102813_ = root.getChild("right_leg");
        f_102814_ = root.getChild("left_leg");
    }

    // setAllVisible
    public void m_8009_(boolean visible) {
        for (ModelPart part : new ModelPart[] {f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_,
                f_102814_}) {
            part.f_104207_ = visible;
        }
    }

    // copyPropertiesTo: the only pose kept here is the arm poses.
    public void m_102872_(HumanoidModel<T> other) {
        other.f_102815_ = f_102815_;
        other.f_102816_ = f_102816_;
    }

    /**
     * Only two of the game's arm poses; the game's enum has more, such as ITEM and BLOCK.
     */
    public enum ArmPose {
        EMPTY,
        BOW_AND_ARROW
    }
}
