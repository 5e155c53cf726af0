/*
 * Base type for positioned, drawable objects whose Rect position is read and changed through
 * accessors. Each object keeps a group of Enemy targets chosen from the shared game.enemyLayer.
 * seekTarget keeps the group current and hands top-ups to pickTarget. Which enemies qualify and
 * how many are kept depends on whether the sprite is an Actor, an Enemy or a Hazard; for an Actor
 * it also depends on state and the BattleRecord passed in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public Rect position;
    public int frame;
    public DisplayGroup group;
    public int state;
    public int range;
    public int size;
    /** Enemy category: 0 infantry, 1 armour, 2 aircraft, 3 boat; an index into targetableTypes. */
    public int type;
    public long elapsedTime = 0L;
    public final void addElapsed(long delta) {
        elapsedTime += delta;
    }

    public static BattleScreen game;

    public Sprite() {
        position = new Rect(0, 0);
    }

    /**
     * Copies the four fields into a new Rect, so later moves of this sprite leave pos untouched.
     */
    public Sprite(Rect pos) {
        position = new Rect(pos.x, pos.y, pos.width, pos.height);
    }

    public void paint(Graphics g) {}

    public abstract void draw(Graphics g);

    /**
     * Subtracts the offsets: moveBy(5, 0) moves the sprite 5 units toward smaller x.
     */
    public void moveBy(int dx, int dy) {
        position.x -= dx;
        position.y -= dy;
    }

    public final int getX() {
        return position.x;
    }

    public final void setX(int x) {
        position.x = x;
    }

    public final int getY() {
        return position.y;
    }

    public final void setY(int y) {
        position.y = y;
    }

    public int getWidth() {
        return position.width;
    }

    public final void setWidth(int w) {
        position.width = w;
    }

    public int getHeight() {
        return position.height;
    }

    public final void setHeight(int h) {
        position.height = h;
    }

    /**
     * Compares squared distances to avoid a square root. With range 50, dx 30 and dy 40 give 2500,
     * which is not greater than 2500, so a target exactly at range counts as in range.
     */
    public final boolean isOutOfRange(Sprite other) {
        int dx = position.x - other.position.x;
        int dy = position.y - other.position.y;
        return dx * dx + dy * dy > range * range;
    }

    /**
     * First prunes group of targets that no longer qualify, then tops the list up, or searches all
     * of enemyLayer for the closest target when the first slot is unusable.
     */
    public final void seekTarget(Definition def) {
        int i = 0;
        do {
            if (i >= group.children.count) {
                break;
            }
            Enemy child = (Enemy) group.getChild(i);
            if (child == null || child.dead || isOutOfRange(child) || child.hidden || !child.isActive() || child.untargetable) {
                group.removeObject(child);
                // Stepping i back after a removal makes the next pass check the same index again,
                // now that the list has changed.
                i--;
            } else if (this instanceof Actor && child.flying && state != 4) {
                group.removeObject(child);
                i--;
            } else if (this instanceof Enemy) {
                if (((Enemy) this).profile.healing) {
                    if (child.hp * 100 / child.maxHp >= ((Enemy) this).profile.healPercent) {
                        group.removeObject(child);
                        i--;
                    }
                } else if (((Enemy) this).profile.limited) {
                    if (child.hp * 100 / child.maxHp >= ((Enemy) this).profile.limitPercent) {
                        group.removeObject(child);
                        i--;
                    }
                } else {
                    group.removeObject(child);
                    i--;
                }
            } else if (this instanceof Hazard && child.hp >= child.maxHp) {
                group.removeObject(child);
                i--;
            }
            i++;
        } while (true);

        Enemy nearest = (Enemy) group.getChild(0);
        int maxTargets = 0;
        if (this instanceof Actor) {
            maxTargets = ((BattleRecord) def).targetLimits[BattleRecord.LOCK_COUNT][((Actor) this).level];
        } else if (this instanceof Enemy) {
            // In a healing region the Enemy adds itself to its own group while below healPercent,
            // then stops without searching.
            if (((Region) def).healing) {
                if (((Enemy) this).hp * 100 / ((Enemy) this).maxHp < ((Enemy) this).profile.healPercent && group.indexOf(this) == -1) {
                    group.addChild(this);
                }
                return;
            }
            // An Enemy in a region that is not limited keeps maxTargets 0, so the top-up adds
            // nothing and only the closest target from the scan below can join.
            if (((Region) def).limited) {
                maxTargets = ((Region) def).targetLimit;
            }
        } else if (this instanceof Hazard) {
            maxTargets = 10;
        }

        if (nearest != null && !nearest.dead && !nearest.hidden && !isOutOfRange(nearest)) {
            // Aiming is refreshed only on every fourth value of game.frameCounter.
            if (game.frameCounter % 4 == 0 && this instanceof Actor) {
                ((Actor) this).aimAt(nearest);
            }
            if (group.children.count >= maxTargets) {
                return;
            }
            // No more targets can be added than enemyLayer holds.
            if (group.children.count >= game.enemyLayer.children.count) {
                return;
            }
            pickTarget(def);
            return;
        }

        // Starting at 90000 means a candidate at squared distance 90000 or more, such as one 300
        // units straight away, is never chosen, whatever the range.
        int minDist = 90000;
        Enemy closest = null;
        for (int j = 0; j < game.enemyLayer.children.count; j++) {
            Enemy candidate = (Enemy) game.enemyLayer.getChild(j);
            // Candidates that match this test fall to the empty branch and are skipped. An Actor
            // takes flying enemies only in state 4 or 7, and needs targetableTypes[type] to be
            // nonzero unless it is in state 5 or 7. An Enemy with a healing profile takes none.
            if (isOutOfRange(candidate)
                    || candidate.dead || candidate.untargetable
                    || this instanceof Actor && !(state == 7 || !candidate.flying || state == 4)
                    || this instanceof Actor && !(((BattleRecord) def).targetableTypes[candidate.type] != 0 || state == 5 || state == 7)
                    || this instanceof Enemy && (((Enemy) this).profile.healing || !((Enemy) this).canTarget(candidate)
                    || ((Enemy) this).profile.limited && candidate.hp * 100 / candidate.maxHp >= ((Enemy) this).profile.limitPercent)
                    || this instanceof Hazard && (!((Hazard) this).canAffect(candidate) || candidate.hp >= candidate.maxHp)) {
            } else {
                int distance = (candidate.position.x - position.x) * (candidate.position.x - position.x)
                        + (candidate.position.y - position.y) * (candidate.position.y - position.y);
                if (minDist > distance) {
                    minDist = distance;
                    closest = candidate;
                }
            }
        }

        if (closest == null) {
            return;
        }
        group.addChild(closest);
        if (this instanceof Actor) {
            ((Actor) this).aimAt((Enemy) group.getChild(0));
        }
        pickTarget(def);
    }

    /**
     * Adds more in-range candidates until maxTargets or the size of enemyLayer is reached; it
     * uses the same limits as seekTarget, without the healing-region branch.
     */
    private void pickTarget(Definition def) {
        int maxTargets = 0;
        if (this instanceof Actor) {
            maxTargets = ((BattleRecord) def).targetLimits[BattleRecord.LOCK_COUNT][((Actor) this).level];
        } else if (this instanceof Enemy) {
            if (((Region) def).limited) {
                maxTargets = ((Region) def).targetLimit;
            }
        } else if (this instanceof Hazard) {
            maxTargets = 10;
        }
        for (int i = 0; i < game.enemyLayer.children.count && group.children.count < maxTargets; i++) {
            Enemy candidate = (Enemy) game.enemyLayer.getChild(i);
            if (isOutOfRange(candidate)
                    || candidate.dead || candidate.untargetable
                    || this instanceof Actor && !(((BattleRecord) def).targetableTypes[candidate.type] != 0 || state == 5 || state == 7)
                    || this instanceof Actor && !(!candidate.flying || state == 7 || state == 4)
                    || this instanceof Enemy && (((Enemy) this).profile.healing || !((Enemy) this).canTarget(candidate)
                    || ((Enemy) this).profile.limited && candidate.hp * 100 / candidate.maxHp >= ((Enemy) this).profile.limitPercent)
                    || this instanceof Hazard && (!((Hazard) this).canAffect(candidate) || candidate.hp >= candidate.maxHp)) {
            } else {
                // Candidates already in group are not added twice, though the loop keeps scanning
                // past them.
                if (group.indexOf(candidate) == -1) {
                    group.addChild(candidate);
                }
                if (group.children.count >= maxTargets) {
                    return;
                }
                if (group.children.count >= game.enemyLayer.children.count) {
                    return;
                }
            }
        }
    }
}
