/*
 * Runs a fixed pool of 128 reusable Effect slots, where type 0 marks a free slot. Spawn methods
 * claim the first free slot, or a run of them, and fill in motion type, velocity, sprite and
 * lifetime; when the pool is full they do nothing. update advances the live slots at most once per
 * 50 ms of timer 1 and frees a slot when its lifetime runs out or, for lifetime -1, when its
 * animation ends. render then draws each live slot at the caller's offset. Velocities are scaled
 * by scale/16, where scale is the image height of sprite 85.
 */
import javax.microedition.lcdui.Graphics;

final class ParticleSystem {

    private long lastUpdate;                                //上次更新时间
    private Effect[] particles = new Effect[128];//粒子系统
    private int scale;                                      //绘图时的比例基准

    public ParticleSystem() {
        //初始化
        for (int i = 0; i < 128; i++) {
            particles[i] = new Effect();//初始化下，p[i]本身必须是个对象，不能是null
        }
        // Starting the throttle clock here means the first update waits 50 ms.
        lastUpdate = GameUtil.getTimerElapsed(1);
        scale = GameUtil.getSprite(85).getImageHeight();
    }

    public final void update() {
        long frameTime = GameUtil.getTimerElapsed(1);

        // Movement is applied per step, not per millisecond, so speed depends on the 50 ms tick.
        if (frameTime - lastUpdate < 50L) return;
        lastUpdate = frameTime;

        for (int i = 0; i < 128; i++) {
            if (particles[i].type == 0) continue;

            //判断时间
            if (particles[i].lifetime != -1L
                    && particles[i].startTime + particles[i].lifetime < frameTime) {
                // A timed slot is freed before it moves once startTime + lifetime has passed.
                particles[i].type = 0;
                continue;
            }

            particles[i].frame++;

            //动画帧
            if (particles[i].frame >= 0 + particles[i].frameCount) {
                // With lifetime -1 the slot lives for one pass through its frames, while a timed
                // slot loops its animation.
                if (particles[i].lifetime == -1L) {
                    particles[i].type = 0;
                    continue;
                }
                particles[i].frame = 0;
            }
            switch (particles[i].type) {
                case 1:
                    particles[i].x += particles[i].vx;     //水平
                    particles[i].y += particles[i].vy;       //竖直
                    break;

                case 2:
                case 4:
                    // percent is the share of lifetime used. The x step shrinks from vx and the y
                    // step grows toward vy, and the sign test turns a zero step into 1 or -1: with
                    // vx 10, 50% gives 5, while 95% gives 0 and so 1.
                    int percent = (int) ((frameTime - particles[i].startTime) * 100L
                            / particles[i].lifetime);            //已经过百分数
                    int stepX;
                    if (Math.abs(stepX = particles[i].vx * (100 - percent) / 100) == 0)
                        stepX = 1 * (particles[i].vx > 0 ? 1 : -1);

                    int stepY;
                    if (Math.abs(stepY = particles[i].vy * percent / 100) == 0)
                        stepY = 1 * (particles[i].vy > 0 ? 1 : -1);

                    particles[i].x += stepX;
                    particles[i].y += stepY;
                    break;

                case 3:
                    particles[i].x += particles[i].vx;
                    particles[i].y += particles[i].vy;
                    // Gravity: vy grows by 1 downward on every tick.
                    particles[i].vy++;
                    break;

                case 5:
                    int j = (int) ((frameTime - particles[i].startTime) * 100L
                            / particles[i].lifetime);
                    // The frame steps every 25% of the lifetime and stops at 2.
                    particles[i].frame = (byte) (j / 25);
                    if (particles[i].frame > 2) particles[i].frame = 2;
                    // y is set, not added: it rises in a straight line to -vy by 33%, falls back
                    // to 0 by 66% and stays there. With vy 30 and j 16, y = -480/33 = -14.
                    if (j < 33 / 1)
                        particles[i].y = 0 - particles[i].vy * j / (33 / 1);
                    else if (j < 66 / 1) {
                        particles[i].y = 0 - particles[i].vy
                                + particles[i].vy * (j - 33 / 1) / (33 / 1);
                    } else particles[i].y = 0;
                    // x grows from 0 to vx over the lifetime; both coordinates are measured from
                    // 0, not from the spawn point.
                    particles[i].x = 0 + particles[i].vx * j / 100;
                    break;

                case 6:
                    particles[i].x += particles[i].vx;
                    particles[i].y += particles[i].vy;
                    // Pulls upward by 2 on every tick, so a downward start slows, stops and rises:
                    // vy 4 moves 4, then 2, then 0, then -2.
                    particles[i].vy -= 2;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * i and j are added to every position, so particle coordinates stay relative to the caller's
     * origin.
     */
    public final void render(Graphics g, int i, int j) {
        int savedColor = g.getColor();
        for (int l = 0; l < 128; l++) {
            if (particles[l].type == 0) continue;

            if (particles[l].sprite != null) {
                // Sprite particles are drawn mirrored while they move left.
                if (particles[l].vx < 0)
                    particles[l].sprite.drawFrameMirrored(g,
                            particles[l].x + i,
                            particles[l].y + j, particles[l].frame, 3);
                else
                    particles[l].sprite.drawFrame(g,
                            particles[l].x + i,
                            particles[l].y + j, particles[l].frame, 3);
                continue;
            }
            // A particle without a sprite draws a single pixel in its colour; the caller's colour
            // is set back after the loop.
            g.setColor((int) particles[l].color);
            g.drawLine(particles[l].x + i,
                    particles[l].y + j,
                    particles[l].x + i,
                    particles[l].y + j);
        }

        g.setColor(savedColor);
    }

    public final void spawnSpark(int i, int j)   //火花溅射
    {
        // Takes the lowest free slot; with a full pool the spark is dropped.
        int k = -1;
        for (int l = 0; l < 128; l++)
            if (particles[l].type == 0) {
                k = l;
                break;
            }

        if (k == -1) return;
        particles[k].type = 1;
        particles[k].frame = 0;
        particles[k].flags = 0;
        particles[k].frameCount = 4;
        particles[k].x = i;
        particles[k].y = j;
        particles[k].vx = 0;
        // Scaled by scale/16, so with a 32-pixel sprite a value of -2 becomes -4.
        particles[k].vy = GameUtil.randomInt(-2, -3) * scale / 16;
        particles[k].sprite = GameUtil
                .getSprite(213);
        particles[k].color = 0L;
        // Lives one second and loops its four frames for that time.
        particles[k].lifetime = 1000L;
        particles[k].startTime = GameUtil.getTimerElapsed(1);
    }

    public final void spawnExplosion(int i, int j)  //爆炸
    {
        int k = -1;
        for (int l = 0; l < 128; l++)
            if (particles[l].type == 0) {
                k = l;
                break;
            }

        if (k == -1) return;
        // Fills up to 18 slots, searching for each next one after the last, and stops early when
        // no free slot is left.
        for (int i1 = 0; i1 < 18; i1++) {
            particles[k].type = 3;
            particles[k].frame = 0;
            particles[k].flags = 0;
            particles[k].frameCount = 1;
            particles[k].x = i;
            particles[k].y = j;
            particles[k].vx = GameUtil.randomInt(-3, 3) * scale / 16;
            particles[k].vy = GameUtil.randomInt(-3, -10) * scale / 16;
            particles[k].sprite = GameUtil.getSprite(GameUtil.randomInt(221, 224));
            particles[k].color = 0L;
            particles[k].lifetime = 3500L;
            particles[k].startTime = GameUtil.getTimerElapsed(1);
            for (int j1 = k + 1; j1 < 128; j1++) {
                k = -1;
                if (particles[j1].type == 0) {
                    k = j1;
                    break;
                }
            }
            if (k == -1) return;
        }
    }

    public final void spawnEffect(int i, int j)   //空环
    {
        int k = -1;
        for (int l = 0; l < 128; l++)
            if (particles[l].type == 0) {
                k = l;
                break;
            }

        if (k == -1) return;
        // Up to 15 particles with lifetime -1, so each disappears after its seven frames.
        for (int i1 = 0; i1 < 15; i1++) {
            particles[k].type = 1;
            particles[k].frame = 0;
            particles[k].flags = 0;
            particles[k].frameCount = 7;
            particles[k].x = i;
            particles[k].y = j;
            particles[k].vx = GameUtil.randomInt(-4, 4) * scale / 16;
            particles[k].vy = GameUtil.randomInt(-4, 4) * scale / 16;
            particles[k].sprite = GameUtil.getSprite(225);
            particles[k].color = 0L;
            particles[k].lifetime = -1L;
            particles[k].startTime = GameUtil.getTimerElapsed(1);
            for (int j1 = k + 1; j1 < 128; j1++)
            {
                k = -1;
                if (particles[j1].type == 0) {
                    k = j1;
                    break;
                }
            }
            if (k == -1) break;
        }
    }

    public final void spawnSpark(int i, int j, boolean flag) //尘
    {
        int k = -1;
        for (int l = 0; l < 128; l++)
            if (particles[l].type == 0) {
                k = l;
                break;
            }

        if (k == -1) return;
        particles[k].type = 1;
        particles[k].frame = 0;
        particles[k].flags = 0;
        particles[k].frameCount = 7;
        particles[k].x = i;
        particles[k].y = j;
        // Without flag the particle stays where it spawned.
        particles[k].vx = flag ? GameUtil.randomInt(-4, 4) * scale / 16 : 0;
        particles[k].vy = flag ? GameUtil.randomInt(-4, 4) * scale / 16 : 0;
        particles[k].sprite = GameUtil.getSprite(225);
        particles[k].color = 0L;
        particles[k].lifetime = -1L;
        particles[k].startTime = GameUtil.getElapsedTime();
    }

    public final void spawnSmoke(int i, int j) {
        int k = -1;
        for (int l = 0; l < 128; l++)
            if (particles[l].type == 0) {
                k = l;
                break;
            }

        if (k == -1) return;
        particles[k].type = 6;
        particles[k].frame = 0;
        particles[k].flags = 0;
        particles[k].frameCount = 4;
        particles[k].x = i;
        particles[k].y = j;
        particles[k].vx = 0;
        // Starts moving down by an eighth of the height of sprite 85, then type 6 turns it upward.
        particles[k].vy = GameUtil.getSprite(85).getImageHeight() / 8;
        particles[k].sprite = GameUtil.getSprite(45);
        particles[k].color = 0L;
        particles[k].lifetime = -1L;
        particles[k].startTime = GameUtil.getElapsedTime();
    }
}
