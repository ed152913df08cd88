package net.elvalia.analyticslib.eventbox.internal.tools;

import flows.StateFlows;

import kotlinx.coroutines.flow.StateFlowImpl;

import net.elvalia.analyticslib.eventbox.internal.tools.amplitude.AmplitudeInstanceProvider;

/**
 * ToolRegistry holds the analytics tools and a flow that tells whether they are ready.
 */
public final class ToolRegistry {

    /**
     * Both tools are mutable and stay null until set.
     */
    public AmplitudeInstanceProvider amplitudeProvider;
    public net.elvalia.analyticslib.eventbox.internal.tools.firebase.FirebaseTool firebaseTool;
    /**
     * Starts false. readyFlow is this same instance, so an update shows through both fields.
     */
    public final StateFlowImpl ready = StateFlows.create(false);

    /**
     * The same flow as {@link #ready}.
     */
    public final StateFlowImpl readyFlow = ready;

}
