package cn.robotpen.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cn.robotpen.model.FrameSizeObject;
import cn.robotpen.model.db.DaoSession;
import cn.robotpen.model.symbol.DeviceType;

/**
 * Stand-in for the pen vendor's SDK: the board view. It draws touch and pen strokes over a colour
 * or a background photo, holds inserted photos, keeps its strokes and photos in blocks (pages),
 * records each note's blocks in the note database, and saves snapshots as image files. Its host
 * is the Activity that implements WhiteBoardInterface.
 */
public class WhiteBoardView extends View {

    public interface WhiteBoardInterface {
        DeviceType getDeviceType();

        float getPenWeight();

        int getPenColor();

        float getIsRubber();

        boolean getIsPressure();

        boolean getIsHorizontal();

        long getCurrUserId();

        String getNoteKey();

        String getNewNoteName();

        boolean onEvent(BoardEvent event, Object data);

        boolean onMessage(String message, Object data);

        void onPageInfoUpdated(String info);
    }

    public enum BoardEvent {
        BOARD_AREA_COMPLETE
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private static class Block {
        final List<Stroke> strokes = new ArrayList<>();
        final List<Bitmap> photos = new ArrayList<>();
    }

    private final WhiteBoardInterface host;
    private final List<Block> blocks = new ArrayList<>();
    private int current;
    private Stroke drawing;
    private boolean touchWrite;
    private boolean photoEdit;
    private DaoSession daoSession;
    private String snapshotDir;
    private int bgColor = Color.WHITE;
    private Bitmap bgPhoto;
    private ImageView.ScaleType bgScaleType = ImageView.ScaleType.FIT_CENTER;
    private ImageView.ScaleType photoScaleType = ImageView.ScaleType.FIT_CENTER;
    private FrameSizeObject frameSize;

    public WhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        host = context instanceof WhiteBoardInterface ? (WhiteBoardInterface) context : null;
        blocks.add(new Block());
    }

    public void setIsTouchWrite(boolean touchWrite) {
        this.touchWrite = touchWrite;
    }

    public boolean isTouchWrite() {
        return touchWrite;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void setLoadIgnorePhoto(boolean loadIgnorePhoto) {
    }

    public void setDataSaveDir(String dir) {
    }

    public void setSaveSnapshotDir(String dir) {
        snapshotDir = dir;
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setBgScaleType(ImageView.ScaleType scaleType) {
        bgScaleType = scaleType;
        invalidate();
    }

    public void setPhotoScaleType(ImageView.ScaleType scaleType) {
        photoScaleType = scaleType;
        invalidate();
    }

    /** A file path or a content Uri; null removes the background photo. */
    public void setBgPhoto(Uri uri) {
        bgPhoto = uri == null ? null : decode(uri);
        invalidate();
    }

    public Bitmap getBgPhoto() {
        return bgPhoto;
    }

    public void insertPhoto(String path) {
        Bitmap photo = path == null ? null : BitmapFactory.decodeFile(path);
        if (photo != null) {
            blocks.get(current).photos.add(photo);
            photoEdit = true;
            invalidate();
        }
    }

    public void startPhotoEdit(boolean edit) {
        photoEdit = edit;
    }

    public void delCurrEditPhoto() {
        List<Bitmap> photos = blocks.get(current).photos;
        if (photoEdit && !photos.isEmpty()) {
            photos.remove(photos.size() - 1);
            invalidate();
        }
    }

    public void cleanTrail() {
        blocks.get(current).strokes.clear();
        drawing = null;
        invalidate();
    }

    public void cleanPhoto() {
        blocks.get(current).photos.clear();
        invalidate();
    }

    public void cleanScreen() {
        cleanTrail();
        cleanPhoto();
    }

    public int getTrailCount() {
        return blocks.get(current).strokes.size();
    }

    public int getPhotoCount() {
        return blocks.get(current).photos.size();
    }

    public void dispose() {
        blocks.clear();
        blocks.add(new Block());
        current = 0;
        bgPhoto = null;
    }

    /** Sizes the frame to the host's device and tells the host the area is ready. */
    public void initDrawArea() {
        frameSize = new FrameSizeObject(host == null ? DeviceType.P1 : host.getDeviceType());
        if (host != null) {
            post(() -> host.onEvent(BoardEvent.BOARD_AREA_COMPLETE, frameSize));
        }
    }

    public FrameSizeObject getFrameSizeObject() {
        return frameSize == null ? new FrameSizeObject(DeviceType.P1) : frameSize;
    }

    /** Opens the host's note: as many blocks as the note database holds for it, at least one. */
    public void beginBlock() {
        if (host == null || daoSession == null) {
            return;
        }
        int saved = daoSession.getBlocks(host.getNoteKey());
        while (blocks.size() < saved) {
            blocks.add(new Block());
        }
        saveNote();
    }

    public void insertBlock(int index) {
        current = Math.min(Math.max(index + 1, 0), blocks.size());
        blocks.add(current, new Block());
        pageChanged();
    }

    public void delCurrBlock() {
        blocks.remove(current);
        if (blocks.isEmpty()) {
            blocks.add(new Block());
        }
        current = Math.min(current, blocks.size() - 1);
        pageChanged();
    }

    public void frontBlock() {
        if (current > 0) {
            current--;
            pageChanged();
        }
    }

    public void nextBlock() {
        if (current < blocks.size() - 1) {
            current++;
            pageChanged();
        }
    }

    public void firstBlock() {
        current = 0;
        pageChanged();
    }

    public void lastBlock() {
        current = blocks.size() - 1;
        pageChanged();
    }

    public boolean isFirstBlock() {
        return current == 0;
    }

    public boolean isLastBlock() {
        return current == blocks.size() - 1;
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public int getCurrBlock() {
        return current;
    }

    private void pageChanged() {
        drawing = null;
        saveNote();
        if (host != null) {
            host.onPageInfoUpdated((current + 1) + "/" + blocks.size());
        }
        invalidate();
    }

    private void saveNote() {
        if (host != null && daoSession != null && host.getNoteKey() != null) {
            daoSession.saveNote(host.getNoteKey(), host.getNewNoteName(), host.getCurrUserId(), blocks.size());
        }
    }

    /** A pen point in the device's units: state 17 draws, 16 lifts the pen. */
    public void drawDevicePoint(DeviceType type, int x, int y, int pressure, byte state) {
        float scaleX = (float) width() / type.getWidth();
        float scaleY = (float) height() / type.getHeight();
        stroke(state == 17 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x * scaleX, y * scaleY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchWrite) {
            return false;
        }
        stroke(event.getActionMasked(), event.getX(), event.getY());
        return true;
    }

    private void stroke(int action, float x, float y) {
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            drawing = null;
        } else if (drawing == null) {
            drawing = new Stroke();
            drawing.paint.setStyle(Paint.Style.STROKE);
            drawing.paint.setColor(host == null ? Color.BLACK : host.getPenColor());
            drawing.paint.setStrokeWidth(host == null ? 2f : host.getPenWeight());
            drawing.path.moveTo(x, y);
            blocks.get(current).strokes.add(drawing);
        } else {
            drawing.path.lineTo(x, y);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (bgPhoto != null) {
            drawScaled(canvas, bgPhoto, bgScaleType);
        }
        for (Bitmap photo : blocks.get(current).photos) {
            drawScaled(canvas, photo, photoScaleType);
        }
        for (Stroke stroke : blocks.get(current).strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    private void drawScaled(Canvas canvas, Bitmap bitmap, ImageView.ScaleType scaleType) {
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, width(), height());
        Matrix matrix = new Matrix();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            float scale = Math.max(dst.width() / src.width(), dst.height() / src.height());
            matrix.setScale(scale, scale);
            matrix.postTranslate((dst.width() - src.width() * scale) / 2, (dst.height() - src.height() * scale) / 2);
        } else {
            matrix.setRectToRect(src, dst, scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER);
        }
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /** Writes what the board shows to a new JPEG in the snapshot dir; null when it cannot. */
    public String saveSnapshot() {
        if (snapshotDir == null) {
            return null;
        }
        File file = new File(snapshotDir, "snapshot_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    private int width() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private Bitmap decode(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
