/*
 * Keeps a pool of 90 particles and moves activeCount one step per update toward targetCount.
 * targetCount cycles 30, 60, 90 and back to 30 whenever ticks is a multiple of 200.
 */
package unnamed;

public final class ParticleSpawner extends Emitter {
    public ParticleSpawner() {
        particles = new Particle[90];

        for (int i = 0; i < particles.length; ++i) {
            particles[i] = new Particle();
        }

        targetCount = 30;
    }

    public final void update() {
        if (ticks % 200L == 0L) {
            if (targetCount == 30) {
                setTargetCount(60);
            } else if (targetCount == 60) {
                setTargetCount(90);
            } else if (targetCount == 90) {
                setTargetCount(30);
            }
        }

        if (targetCount == activeCount) {
            return;
        }

        // Raising the target from 30 to 60 therefore takes 30 updates.
        if (targetCount > activeCount) {
            ++activeCount;
        } else if (targetCount < activeCount) {
            --activeCount;
        }
    }
}
