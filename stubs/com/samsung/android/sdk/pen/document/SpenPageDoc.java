// Stand-in for the pen SDK's page: its objects, background and undo/redo history, kept in memory.
package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpenPageDoc {
    private final SpenNoteDoc mNote;
    private final ArrayList<SpenObjectBase> mObjects = new ArrayList<>();
    private final ArrayList<HistoryUpdateInfo> mUndo = new ArrayList<>();
    private final ArrayList<HistoryUpdateInfo> mRedo = new ArrayList<>();
    private HistoryListener mHistoryListener;
    private SpenObjectBase mSelected;
    private HistoryUpdateInfo mGroup;
    private int mBackgroundColor;
    private int mBackgroundImageMode;
    private Bitmap mBackgroundImage;

    public interface HistoryListener {
        void onCommit(SpenPageDoc page);

        void onUndoable(SpenPageDoc page, boolean undoable);

        void onRedoable(SpenPageDoc page, boolean redoable);
    }

    // One step of the history: the objects it added to and removed from the page.
    public static class HistoryUpdateInfo {
        final ArrayList<SpenObjectBase> added = new ArrayList<>();
        final ArrayList<SpenObjectBase> removed = new ArrayList<>();
    }

    SpenPageDoc(SpenNoteDoc note) {
        mNote = note;
    }

    public int getWidth() {
        return mNote.mWidth;
    }

    public int getHeight() {
        return mNote.mHeight;
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return new ArrayList<>(mObjects);
    }

    public void appendObject(SpenObjectBase object) {
        HistoryUpdateInfo step = new HistoryUpdateInfo();
        step.added.add(object);
        commit(step);
    }

    public void removeObject(SpenObjectBase object) {
        HistoryUpdateInfo step = new HistoryUpdateInfo();
        step.removed.add(object);
        commit(step);
    }

    public void removeAllObject() {
        HistoryUpdateInfo step = new HistoryUpdateInfo();
        step.removed.addAll(mObjects);
        commit(step);
    }

    public void selectObject(SpenObjectBase object) {
        mSelected = object;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundImageMode(int mode) {
        mBackgroundImageMode = mode;
    }

    public int getBackgroundImageMode() {
        return mBackgroundImageMode;
    }

    public void setBackgroundImage(String path) {
        mBackgroundImage = path == null ? null : BitmapFactory.decodeFile(path);
    }

    public Bitmap getBackgroundImage() {
        return mBackgroundImage;
    }

    public void setHistoryListener(HistoryListener listener) {
        mHistoryListener = listener;
    }

    public boolean isUndoable() {
        return !mUndo.isEmpty();
    }

    public boolean isRedoable() {
        return !mRedo.isEmpty();
    }

    public HistoryUpdateInfo[] undo() {
        HistoryUpdateInfo step = mUndo.remove(mUndo.size() - 1);
        apply(step.added, step.removed);
        mRedo.add(step);
        changed();
        return new HistoryUpdateInfo[] {step};
    }

    public HistoryUpdateInfo[] redo() {
        HistoryUpdateInfo step = mRedo.remove(mRedo.size() - 1);
        apply(step.removed, step.added);
        mUndo.add(step);
        changed();
        return new HistoryUpdateInfo[] {step};
    }

    private void commit(HistoryUpdateInfo step) {
        apply(step.removed, step.added);
        if (mGroup != null) {
            mGroup.added.addAll(step.added);
            mGroup.removed.addAll(step.removed);
            return;
        }
        mUndo.add(step);
        mRedo.clear();
        if (mHistoryListener != null) {
            mHistoryListener.onCommit(this);
        }
        changed();
    }

    private void apply(List<SpenObjectBase> remove, List<SpenObjectBase> add) {
        mObjects.removeAll(remove);
        mObjects.addAll(add);
    }

    private void changed() {
        mNote.mLastEditedPage = mNote.mPages.indexOf(this);
        if (mHistoryListener != null) {
            mHistoryListener.onUndoable(this, isUndoable());
            mHistoryListener.onRedoable(this, isRedoable());
        }
    }

    // The note file's page: background, then each object as a type (1 stroke, 2 text box, 3 image),
    // its rect and its data.
    void write(DataOutputStream out) throws IOException {
        out.writeInt(mBackgroundColor);
        out.writeInt(mBackgroundImageMode);
        writeBitmap(out, mBackgroundImage);
        out.writeInt(mObjects.size());
        for (SpenObjectBase object : mObjects) {
            out.writeInt(object instanceof SpenObjectStroke ? 1 : object instanceof SpenObjectTextBox ? 2 : 3);
            RectF r = object.mRect;
            out.writeFloat(r.left);
            out.writeFloat(r.top);
            out.writeFloat(r.right);
            out.writeFloat(r.bottom);
            if (object instanceof SpenObjectStroke) {
                SpenObjectStroke stroke = (SpenObjectStroke) object;
                // Only pen name, colour, size and each point's position, pressure and timestamp go
                // into the file, so tool type, curve, fixed width, tilts and orientations are not
                // kept across a save here.
                out.writeUTF(stroke.mPenName == null ? "" : stroke.mPenName);
                out.writeInt(stroke.mColor);
                out.writeFloat(stroke.mPenSize);
                out.writeInt(stroke.mPoints.length);
                for (int i = 0; i < stroke.mPoints.length; i++) {
                    out.writeFloat(stroke.mPoints[i].x);
                    out.writeFloat(stroke.mPoints[i].y);
                    out.writeFloat(stroke.mPressures[i]);
                    out.writeInt(stroke.mTimestamps[i]);
                }
            } else if (object instanceof SpenObjectImage) {
                writeBitmap(out, ((SpenObjectImage) object).mImage);
            }
        }
    }

    void read(DataInputStream in) throws IOException {
        mBackgroundColor = in.readInt();
        mBackgroundImageMode = in.readInt();
        mBackgroundImage = readBitmap(in);
        for (int n = in.readInt(); n > 0; n--) {
            int type = in.readInt();
            RectF rect = new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
            SpenObjectBase object;
            if (type == 1) {
                String penName = in.readUTF();
                int color = in.readInt();
                float size = in.readFloat();
                PointF[] points = new PointF[in.readInt()];
                float[] pressures = new float[points.length];
                int[] timestamps = new int[points.length];
                for (int i = 0; i < points.length; i++) {
                    points[i] = new PointF(in.readFloat(), in.readFloat());
                    pressures[i] = in.readFloat();
                    timestamps[i] = in.readInt();
                }
                SpenObjectStroke stroke = new SpenObjectStroke(penName, points, pressures, timestamps);
                stroke.mColor = color;
                stroke.mPenSize = size;
                object = stroke;
            } else if (type == 2) {
                // A text box comes back empty here: write() stores only its type and rect, so its
                // text, spans and paragraphs do not survive a save, unlike notes saved by the SDK.
                object = new SpenObjectTextBox();
            } else {
                SpenObjectImage image = new SpenObjectImage();
                image.mImage = readBitmap(in);
                object = image;
            }
            object.mRect = rect;
            mObjects.add(object);
        }
    }

    // A bitmap as the length of its PNG bytes (0 for none), then the bytes.
    private static void writeBitmap(DataOutputStream out, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.writeInt(png.size());
        png.writeTo(out);
    }

    private static Bitmap readBitmap(DataInputStream in) throws IOException {
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    public static class BackgroundEffect {
        public int color;
        public float width;
        public float space;
        public float margin;
    }

    // no background effect is set on a page here
    public BackgroundEffect getBackgroundEffect() {
        return null;
    }

    public boolean isValid() {
        return true;
    }

    public boolean hasBackgroundImage() {
        return mBackgroundImage != null;
    }

    // one layer, id 0
    public int getLayerCount() {
        return 1;
    }

    public int getLayerIdByIndex(int index) {
        return 0;
    }

    public boolean isLayerChanged() {
        return false;
    }

    public void appendObjectList(ArrayList<SpenObjectBase> objects) {
        HistoryUpdateInfo step = new HistoryUpdateInfo();
        step.added.addAll(objects);
        commit(step);
    }

    // The type argument is a mask of the native engine's; every object type qualifies here.
    public ArrayList<SpenObjectBase> getObjectList(int type) {
        return getObjectList();
    }

    public SpenObjectBase getObject(int index) {
        return mObjects.get(index);
    }

    public int getObjectCount(boolean includeInvisible) {
        int count = 0;
        for (SpenObjectBase object : mObjects) {
            if (includeInvisible || object.isVisible()) {
                count++;
            }
        }
        return count;
    }

    public boolean isObjectContained(SpenObjectBase object) {
        return mObjects.contains(object);
    }

    // objects carry no native handle here
    public SpenObjectBase getObjectByRuntimeHandle(int handle) {
        return null;
    }

    public void selectObject(ArrayList<SpenObjectBase> objects) {
        // Only the first object of the list is kept as selected, so the selected count is at most
        // 1, unlike the SDK, which can select several objects at once.
        mSelected = objects.isEmpty() ? null : objects.get(0);
    }

    public int getSelectedObjectCount() {
        return mSelected == null ? 0 : 1;
    }

    // The type argument is a mask of the native engine's; every object type qualifies here.
    public ArrayList<SpenObjectBase> findObjectInRect(int type, RectF rect, boolean includeLine) {
        ArrayList<SpenObjectBase> found = new ArrayList<>();
        for (SpenObjectBase object : mObjects) {
            // The includeLine argument is ignored here; any object whose stored rect intersects
            // the given rect is returned.
            if (RectF.intersects(object.mRect, rect)) {
                found.add(object);
            }
        }
        return found;
    }

    public SpenObjectBase findTopObjectAtPosition(int type, float x, float y) {
        return findTopObjectAtPosition(type, x, y, 0);
    }

    public SpenObjectBase findTopObjectAtPosition(int type, float x, float y, float tolerance) {
        // The type mask is ignored here, unlike the SDK, which only matches objects of the masked
        // types; the search runs from the last-appended object back, so the topmost match in list
        // order wins.
        for (int i = mObjects.size() - 1; i >= 0; i--) {
            RectF r = new RectF(mObjects.get(i).mRect);
            r.inset(-tolerance, -tolerance);
            if (r.contains(x, y)) {
                return mObjects.get(i);
            }
        }
        return null;
    }

    // Changes between start and stop make one history step.
    public void startHistoryGroup() {
        mGroup = new HistoryUpdateInfo();
    }

    public void stopHistoryGroup() {
        HistoryUpdateInfo group = mGroup;
        mGroup = null;
        if (!group.added.isEmpty() || !group.removed.isEmpty()) {
            mUndo.add(group);
            mRedo.clear();
            changed();
        }
    }

    public ArrayList<SpenObjectBase> getSelectedObject() {
        ArrayList<SpenObjectBase> selected = new ArrayList<>();
        if (mSelected != null) {
            selected.add(mSelected);
        }
        return selected;
    }

    public int getObjectIndex(SpenObjectBase object) {
        return mObjects.indexOf(object);
    }

    // type is a mask with bit (object type - 1) set for each type to count
    public int getObjectCount(int type, boolean includeInvisible) {
        int count = 0;
        for (SpenObjectBase object : mObjects) {
            if ((type & (1 << (object.getType() - 1))) != 0 && (includeInvisible || object.isVisible())) {
                count++;
            }
        }
        return count;
    }
}
