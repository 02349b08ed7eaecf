package com.lanravio.sevenlover.utils;

public class AnimateUtils {

    private static final float VISCOUS_FLUID_SCALE = 8.0f;
    private static final float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluidRaw(1.0f);

    /**
     * Viscous-fluid easing of an animation's elapsed fraction t (0 to 1): fast at first, then
     * settling; 0 gives 0 and 1 gives 1.
     */
    public static float viscousFluid(float t) {
        return viscousFluidRaw(t) * VISCOUS_FLUID_NORMALIZE;
    }

    private static float viscousFluidRaw(float x) {
        x *= VISCOUS_FLUID_SCALE;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787944117f; // 1/e == exp(-1)
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x;
    }
}
