/*
 * Builds ExoPlayer factories. The first is an HTTP data source factory with an optional
 * cross-protocol redirect setting. The second is a default data source factory that wraps it for
 * the given context. The third is a renderers factory that either prefers extension decoders or
 * only allows them.
 */
package com.braveren.player.utils;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

public class DemoUtil {
    public static DefaultHttpDataSource.Factory getHttpDataSourceFactory(Context context, boolean allowCrossProtocolRedirects) {
        return new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(allowCrossProtocolRedirects);
    }

    public static DataSource.Factory getDataSourceFactory(Context context, boolean allowCrossProtocolRedirects) {
        // DefaultDataSource reads local and asset URIs itself and hands network URIs to the
        // wrapped HTTP factory.
        return new DefaultDataSource.Factory(context, getHttpDataSourceFactory(context, allowCrossProtocolRedirects));
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
        // Uses the application context, so the factory holds no reference to an activity.
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(preferExtensionDecoders
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }
}
