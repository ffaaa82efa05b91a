package com.seldaro.brainblockbattle.guide;

import d.f.b.b.a.v.b;
import d.f.b.b.a.v.c;

// Ad initialization callback that ignores the result.
public final class EmptyAdListener implements c {
    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final EmptyAdListener INSTANCE = new EmptyAdListener();

    @Override
    public final void a(b status) {
    }
}
