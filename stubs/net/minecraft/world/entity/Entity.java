// Stand-in for Minecraft's Entity (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final Level level;
    protected final RandomSource random = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private double x, y, z;
    public double xo, yo, zo;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB box;
    private boolean onGround, shiftKeyDown, sprinting, silent, customNameVisible;
    private float maxUpStep = 0.6F;
    private Component customName;
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    private Entity vehicle;
    public float f_19789_;
    public int f_19797_;
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.setPosRaw(0.0D, 0.0D, 0.0D);
    }

    protected abstract void m_8097_();

    // Saving: each kind adds its own fields; the mod calls only these two.
    protected void m_7380_(CompoundTag tag) {
    }

    /**
     * Both save hooks have empty bodies here, while Minecraft declares them abstract, so a
     * subclass may leave them out and save nothing.
     */
    protected void m_7378_(CompoundTag tag) {
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public DamageSources m_269291_() {
        // A new object is made on every call, where Minecraft hands back the level's shared damage
        // sources.
        return new DamageSources();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // Position, box and rotation.

    protected void setPosRaw(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = type.width() / 2.0F;
        this.box = new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20227_(double scale) {
        return y + m_20206_() * scale;
    }

    protected float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public double m_20188_() {
        return y + m_20192_();
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public AABB m_20191_() {
        return box;
    }

    public float m_20205_() {
        return type.width();
    }

    public float m_20206_() {
        return type.height();
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        xRot = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        yRot = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
    }

    public float m_274421_() {
        return maxUpStep;
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    // Motion: kept, and applied only by m_8119_.

    public Vec3 m_20184_() {
        return motion;
    }

    public void m_20256_(Vec3 motion) {
        this.motion = motion;
    }

    public void m_5997_(double x, double y, double z) {
        this.motion = motion.m_82520_(x, y, z);
    }

    // One tick: no physics; the entity moves by its motion, which air slows a little.
    public void m_8119_() {
        xo = x;
        yo = y;
        zo = z;
        f_19797_++;
        if (motion.m_82556_() > 0.0D) {
            setPosRaw(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
            motion = motion.m_82490_(0.98D);
        }
    }

    // State flags.

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean m_20069_() {
        // Looks up the fluid of the block at the feet on each call, whereas Minecraft reads a flag
        // that its tick updates from fluid touching the box.
        return level.m_8055_(m_20183_()).m_60819_().m_205070_(FluidTags.f_13131_);
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_6072_() {
        return true;
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean m_7307_(Entity other) {
        // Always false: no teams exist here, while Minecraft asks whether the two entities share a
        // team.
        return false;
    }

    // Playing sounds does nothing here.
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    // Removal: the level skips removed entities.

    public boolean m_6084_() {
        return removalReason == null;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        // Keeps only the first reason; the dismounting and level callback that Minecraft runs on
        // removal do not happen.
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }
}
