package ads.mraid.view;

import android.content.Context;
import android.content.DialogInterface;

import com.mopub.mraid.MraidNativeCommandHandler;

/**
 * Dialog listener that passes the stored context, url and failure listener to handler.downloadImage when the dialog is
 * clicked.
 */
public class CommandClickListener implements DialogInterface.OnClickListener {
    public final MraidNativeCommandHandler handler;
    public final Context context;
    public final String url;
    public final MraidNativeCommandHandler.MraidCommandFailureListener failureListener;

    public CommandClickListener(MraidNativeCommandHandler handler, Context context, String url, MraidNativeCommandHandler.MraidCommandFailureListener failureListener) {
        this.handler = handler;
        this.context = context;
        this.url = url;
        this.failureListener = failureListener;
    }

    /**
     * The which argument is ignored, so every button starts the same download.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.handler.downloadImage(this.context, this.url, this.failureListener);
    }
}
