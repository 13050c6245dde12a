package com.cylevex.livetv

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith

// The build's resources reach Robolectric with the ids R.java holds.
@RunWith(AndroidJUnit4::class)
class BuildResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun resourcesResolve() {
        assertEquals("ClickSub Live TV", context.getString(R.string.app_name))
        assertEquals(48, context.getDrawable(R.drawable.default_avatar)!!.intrinsicWidth)
        assertNotNull(context.resources.getXml(R.xml.network_security_config))
        assertEquals(R.style.Theme_ClickSubLiveTv, context.packageManager.getApplicationInfo(context.packageName, 0).theme)
    }
}
