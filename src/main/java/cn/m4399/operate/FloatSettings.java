package cn.m4399.operate;

/**
 * The floating ball's settings in force: where it starts when no position was saved (1 bottom
 * centre, 2 right centre, 3 top centre, any other value left centre).
 */
class FloatSettings {
    /**
     * One shared instance. FloatWindowBuilder.build sets its position before making each view.
     */
    static final FloatSettings current = new FloatSettings();

    int position;
}
