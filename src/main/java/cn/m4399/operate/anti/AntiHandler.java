package cn.m4399.operate.anti;

import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.CountdownConfig;
import cn.m4399.operate.Scenario;

import java.util.Map;

/**
 * Carries out what the anti-addiction answers ask for.
 */
interface AntiHandler {
    /**
     * Each show method gets the answer's params. AntiHandlerImpl hands them back to the manager's
     * flush once a notice, prompt, hint or countdown has been dealt with.
     */
    void showNotice(AuthResponse.Notice notice, Map<String, Object> params);

    void showPrompt(AuthResponse.Notice prompt, Map<String, Object> params);

    void showHint(String hint, Map<String, Object> params);

    void showCountdown(CountdownConfig countdown, Map<String, Object> params);

    /**
     * option is the button label, and extra is a URL opened when that button is tapped, if it is
     * not empty.
     */
    void showOption(AuthResponse.Notice popupNotice, Map<String, Object> params, String option, String extra);

    /**
     * Opens the scenario's URL, if it has one.
     */
    void openScenario(Scenario scenario, Map<String, Object> params);

    /** The answer is dealt with: the next heartbeat is due after the interval. */
    void complete();

    /** Closes what is shown and stops the heartbeat. */
    void clear();

    /** The player has reached the limit of play. */
    void onLimit();

    /** Nothing more waits on the player: the next heartbeat is due after the interval. */
    void onIdle();

    /** Seconds played since the last heartbeat. */
    int getDuration();
}
