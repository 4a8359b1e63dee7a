/*
 * Checks that startup fails with "Invalid innerId" when builds.txt has no inner_id, has an empty
 * one, or cannot be read. In each case nothing is logged as "init" under the "AnalytiAll" tag.
 */
package com.ad.analytiall_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.mockStatic;

import com.ad.wrapper.GameRun;
import com.ssd.utils.AssetsUtils;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.stubbing.Answer;

public class InnerIdTest extends GameRun {
    private void assertStartRefused(Answer<Object> buildsTxt) {
        // Only reads of builds.txt are replaced. Every other AssetsUtils call, including
        // am_project.txt, runs for real, so the rest of startup proceeds normally.
        try (MockedStatic<AssetsUtils> assets = mockStatic(AssetsUtils.class, invocation ->
                "builds.txt".equals(invocation.getArgument(1)) ? buildsTxt.answer(invocation) : invocation.callRealMethod())) {
            RuntimeException e = assertThrows(RuntimeException.class, this::start);
            assertEquals("Invalid innerId", e.getMessage());
        }
        // Checked after the mock closes, to show the failure came before initialisation.
        assertFalse(logged("AnalytiAll", "init"));
    }

    @Test
    public void aMissingOrEmptyInnerIdStopsStartupBeforeInit() {
        assertStartRefused(invocation -> "{}");
        assertStartRefused(invocation -> "{\"inner_id\":\"\"}");
        assertStartRefused(invocation -> { throw new FileNotFoundException("builds.txt"); });
    }
}
