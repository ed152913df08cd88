package net.elvalia.analyticslib.eventbox.internal.tools;

import kotlin.coroutines.Continuation;

import runtime.KotlinUnit;

/**
 * {@link EventTool} is a tool that processes events.
 */
public interface EventTool {

    /**
     * Processes the specified event.
     *
     * @param action The event to process.
     */
    Object process(ToolEvent action,
                   Continuation<? super KotlinUnit> continuation);


}
