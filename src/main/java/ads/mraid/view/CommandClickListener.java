package ads.mraid.view;

import android.content.Context;
import android.content.DialogInterface;

import com.mopub.mraid.MraidNativeCommandHandler;

/**
 * Dialog listener that passes the stored context, url and command to handler.downloadImage when the dialog is
 * clicked.
 */
public class CommandClickListener implements DialogInterface.OnClickListener {
    public final MraidNativeCommandHandler handler;
    public final Context context;
    public final String url;
    public final MraidNativeCommandHandler.MraidCommandFailureListener command;

    public CommandClickListener(MraidNativeCommandHandler handler, Context context, String url, MraidNativeCommandHandler.MraidCommandFailureListener command) {
        this.handler = handler;
        this.context = context;
        this.url = url;
        this.command = command;
    }

    /**
     * The which argument is ignored, so every button runs the same command.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.handler.downloadImage(this.context, this.url, this.command);
    }
}
