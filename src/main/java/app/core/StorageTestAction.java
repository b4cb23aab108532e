package app.core;

import android.content.Intent;

import com.bravara.fpsmeter.check.StorageTestActivity;

/**
 * Buttons of the fake-storage test: 0 back (asks first while a test runs), 1 Pro sheet, 2 stop,
 * 3 this phone, 4 pick an SD card or USB folder, 5 full test, 6 quick test.
 */
public final class StorageTestAction implements Action {
    public final StorageTestActivity activity;
    public final byte kind;

    public StorageTestAction(StorageTestActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        StorageTestActivity act = this.activity;
        switch (kind) {
            case 0:
                if (act.worker != null) {
                    act.confirmStop();
                } else {
                    act.finish();
                }
                return UnitValue.INSTANCE;
            case 1:
                act.ui.showDialog(new ProDialogContent(act.ui, act.ui.theme, act, (byte) 0));
                return UnitValue.INSTANCE;
            case 2:
                act.confirmStop();
                return UnitValue.INSTANCE;
            case 3:
                act.treeUri = null;
                break;
            case 4:
                // The picked tree comes back in onActivityResult (request 11), which rebuilds.
                try {
                    act.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 11);
                } catch (Throwable ignored) {
                }
                return UnitValue.INSTANCE;
            case 5:
                act.fullTest = true;
                break;
            default:
                act.fullTest = false;
                break;
        }
        act.buildUi();
        return UnitValue.INSTANCE;
    }
}
