package org.garsario.game;

public final class Minion extends Actor {

    static {
        short[][] frameTable = {
            new short[]{
                0
            },
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[]{
                1
            },
            new short[0],
            new short[]{
                2
            }
        };
    }

    @Override
    public final void setTargetId(short targetId) {
        attrs[15] = targetId;
    }

    @Override
    public final boolean canAct() {
        return attrs[3] != 6 && attrs[3] != 8 && !hasFlag(8192);
    }

    @Override
    public final boolean knockBack(Actor source, int force) {
        boolean result = true;
        if (attrs[3] != 6 && attrs[3] != 8) {
            changeHp(-(source.getPower() + force));
            setAction((short) 6);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final byte[][] getSpriteFrames() {
        return null;
    }

    @Override
    public final void onHit() {
    }

    @Override
    public final void updateBehavior() {
        if (isAnimationDone()) if (values[2] <= 0) setAction((short) 8); else setAction((short) 0);
    }

    @Override
    public final boolean updateState() {
        if (!isPaused()) {
            super.updateState();
        }
        return false;
    }

    @Override
    public final void syncTimer() {
        attrs[16] = tickCount;
    }

    @Override
    public final void think() {
        if (isActive() && isAttacking()) {
            short[] attackBox = getAttackBox();
            if (CGame.player != null && !CGame.player.hasFlag(8192) && CGame.player.canAct() && isOpponent(CGame.player) && GameUtil.rectsIntersect(attackBox, CGame.player.getBodyBox())) {
                CGame.player.hitSide = sideOf(CGame.player.attrs[8], attrs[8]);
                CGame.player.setAction((short) (getDirection() + 23));
                CGame.player.knockBack(this, 100);
            }

            for (int i = 0; i < CGame.actorCount; ++i) {
                Actor other = CGame.getActor(CGame.actorIds[i]);
                if (other != null && !other.hasFlag(8192) && other.canAct() && isOpponent(other) && GameUtil.rectsIntersect(attackBox, other.getBodyBox())) {
                    if (other instanceof Monster) {
                        other.hitSide = sideOf(other.attrs[8], attrs[8]);
                        other.setAction((short) (getDirection() + 13));
                        other.knockBack(this, 200);
                    }

                    if (other instanceof Minion) {
                        other.hitSide = sideOf(other.attrs[8], attrs[8]);
                        other.knockBack(this, 200);
                    }
                }
            }
        }

        if (isActive() && getFrameIndex() == 1 && values[2] <= 0 && GameUtil.rollPercent(values[15])) {
            Actor target = CGame.getActor(values[14]);
            if (target instanceof JumpingEnemy) {
                JumpingEnemy jumper = ((JumpingEnemy) CGame.spawnCopy(target, false));
                jumper.setPosition(attrs[8], (short) (attrs[9] + 3));
            }
        }

        if (isAnimationDone()) {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }

    }

    @Override
    public final void init() {
        values = new int[16];
        values[3] = values[2] = attrs[23];
        values[14] = attrs[15];
        values[15] = attrs[16];
        setAction(attrs[7]);
    }
}
