package unnamed;

import java.util.Vector;

/**
 * Builds the weather of a battle (BattleScreen.selectWeather) from flag bits: 1 rain, 2 falling
 * leaves, 4 the three-widget panel, 8 thick falling leaves, 16 more rain for the harder battles.
 */
public final class WeaponSet {
    public static Emitter[] createWeather(int flags) {
        Vector list = new Vector();
        for (int bit = 1; bit <= 16; bit <<= 1) {
            if ((flags & bit) == 0) {
                continue;
            }
            Emitter emitter;
            if (bit == 1 || bit == 16) {
                emitter = new ParticleSpawner();
            } else if (bit == 4) {
                emitter = new TriWidgetPanel();
            } else {
                emitter = new Emitter();
                emitter.particles = new AnimatedSprite[bit == 2 ? 12 : 24];
                for (int i = 0; i < emitter.particles.length; ++i) {
                    emitter.particles[i] = new LeafWeather();
                }
                emitter.setTargetCount(emitter.particles.length);
            }
            list.addElement(emitter);
        }
        Emitter[] effects = new Emitter[list.size()];
        list.copyInto(effects);
        return effects;
    }
}
