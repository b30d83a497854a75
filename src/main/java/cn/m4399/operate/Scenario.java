package cn.m4399.operate;

/**
 * A page the anti-addiction check sends the player to (real-name verification, ...), as a link of
 * {@link cn.m4399.operate.component.JumpRouter}.
 */
public class Scenario {
    /**
     * Address of the page to open; null until set.
     */
    public String url;
}
