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
     * @param event The event to process.
     */
    Object process(ToolEvent event,
                   Continuation<? super KotlinUnit> continuation);


}
