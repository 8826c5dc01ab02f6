/*
 * Calls EndExecutionListener directly with mocks, with no Spring and no engine, to check two edge
 * cases: a missing businessId variable and a null list of callbacks.
 */
package help.lixin.workflow.activiti.event;

import help.lixin.workflow.service.IProcessExecuteCompleteCallback;

import java.util.Collections;

import org.activiti.engine.delegate.DelegateExecution;
import org.junit.Test;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

public class EndExecutionListenerTest {

    @Test
    public void withoutBusinessIdNoCallbackRuns() {
        IProcessExecuteCompleteCallback callback = mock(IProcessExecuteCompleteCallback.class);
        // A bare mock DelegateExecution returns null for every variable, so businessId is missing
        // and the callback must not be touched.
        new EndExecutionListener(Collections.singletonList(callback)).notify(mock(DelegateExecution.class));
        verifyZeroInteractions(callback);
    }

    @Test
    public void aNullListOfCallbacksIsSafe() {
        DelegateExecution execution = mock(DelegateExecution.class);
        when(execution.getVariable("businessId")).thenReturn("b-1");
        // Passes if notify returns without throwing when businessId is set and the list of
        // callbacks is null.
        new EndExecutionListener(null).notify(execution);
    }
}
