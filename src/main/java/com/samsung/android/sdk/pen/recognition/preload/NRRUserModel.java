/*
 * Keeps one user's signature model: it loads it from a signatures/model.dat file under the given
 * path at construction, trains it from stroke input, verifies new signatures against it and writes
 * it back after successful training or verification. mState goes from EMPTY to LOADED_FROM_FILE
 * when the file yields a valid model, or to TRAINED_FROM_USER_INPUT once a Trainer holding at
 * least getMinimumRequiredCount signatures trains a valid model; drop returns it to EMPTY. While
 * the state is LOADED_FROM_FILE, addSignature and add verify input instead of training. The public
 * instance methods other than checkRegistration are synchronized, so mModel, mTrainer, mVerifier
 * and mState change together. Strokes reach the engine through
 * convertSpenObjectStrokesToSignature, which places them on one timeline.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.Signature;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;
import com.samsung.recognitionengine.Trainer;
import com.samsung.recognitionengine.UserModel;
import com.samsung.recognitionengine.UserModelStringReader;
import com.samsung.recognitionengine.UserModelStringWriter;
import com.samsung.recognitionengine.Verifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

class NRRUserModel {
    public static final int EMPTY = 0;
    public static final int LOADED_FROM_FILE = 1;
    public static final int TRAINED_FROM_USER_INPUT = 2;

    private static final String LOG_TAG = "NRRUserModel";
    private static final String FILES_DIR = "signatures";
    private static final String MODEL_FILE = "model.dat";

    private final String mDirPath;
    private final String mModelFileName;
    /**
     * Holds one of the three constants above; only the constructor, addSignature, apply and drop
     * assign it.
     */
    private int mState = EMPTY;

    private UserModel mModel;
    private Trainer mTrainer;
    private Verifier mVerifier;

    public NRRUserModel(String path) {
        mDirPath = path + File.separator + FILES_DIR;
        mModelFileName = mDirPath + File.separator + MODEL_FILE;

        // A missing or unreadable file leaves the state EMPTY without throwing, so training can
        // start from scratch.
        if (loadModelFromFile()) {
            mState = LOADED_FROM_FILE;
        }
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized int getSignaturesNumber() {
        // The model is read first; the trainer's count is used only while no model exists, i.e.
        // while signatures are still being collected.
        UserModel model = getModel();
        if (model != null) {
            return (int) model.getSignaturesNumber();
        }

        if (mTrainer != null) {
            return (int) mTrainer.getSignaturesNumber();
        }

        return 0;
    }

    public synchronized boolean verify(Verifier.StrictnessLevel strictness_level,
                                       List<SpenObjectStroke> strokes) {
        // The state check runs first, so mModel is not dereferenced while EMPTY.
        if (mState == EMPTY || !mModel.isValid()) {
            return false;
        }

        Verifier verifier = new Verifier(mModel);
        verifier.setStrictnessLevel(strictness_level);
        // With extra signatures enabled, the verifier's model is read back after a match and
        // stored.
        verifier.setAddExtraSignatures(true);

        Signature signature = convertSpenObjectStrokesToSignature(strokes);

        if (verifier.isAuthentic(signature)) {
            // On a match the verifier's model replaces mModel and is saved; a failed match leaves
            // both the model and the file unchanged.
            mModel = verifier.getModel();
            saveModelToFile();
            return true;
        }

        return false;
    }

    public synchronized boolean addSignature(List<SpenObjectStroke> strokes) {
        if (strokes == null) {
            return false;
        }

        // A model loaded from file is never retrained here; the input counts as a high-strictness
        // verification.
        if (mState == LOADED_FROM_FILE) {
            return verify(Verifier.StrictnessLevel.StrictnessLevel_High, strokes);
        }

        if (mTrainer == null) {
            createTrainer();
        }

        Signature signature = convertSpenObjectStrokesToSignature(strokes);

        if (mTrainer.addSignature(signature) == Trainer.EResult.RES_OK) {
            // The third accepted signature triggers training, and each later accepted one retrains
            // and saves again.
            if (mTrainer.getSignaturesNumber() >= NRRUserModel.getMinimumRequiredCount()) {
                mModel = mTrainer.trainModel();
                if ((mModel != null) && (mModel.isValid())) {
                    mState = TRAINED_FROM_USER_INPUT;

                    mVerifier = new Verifier(mModel);

                    saveModelToFile();
                }
            }
            // True means only that the trainer accepted the signature, whether or not a valid
            // model has been produced yet.
            return true;
        }

        return false;
    }

    /**
     * Works like addSignature but never trains, so callers collect signatures here and then call
     * apply.
     */
    public synchronized boolean add(List<SpenObjectStroke> strokes) {
        if (strokes == null) {
            return false;
        }

        if (mState == LOADED_FROM_FILE) {
            return verify(Verifier.StrictnessLevel.StrictnessLevel_High, strokes);
        }

        if (mTrainer == null) {
            createTrainer();
        }

        Signature signature = convertSpenObjectStrokesToSignature(strokes);

        return mTrainer.addSignature(signature) == Trainer.EResult.RES_OK;
    }

    /**
     * Returns false if no trainer exists, for example right after drop() or when the model came
     * from the file.
     */
    public synchronized boolean apply() {
        if (mTrainer != null
                && mTrainer.getSignaturesNumber() >= NRRUserModel.getMinimumRequiredCount()) {
            mModel = mTrainer.trainModel();
            if ((mModel != null) && (mModel.isValid())) {
                mState = TRAINED_FROM_USER_INPUT;
                mVerifier = new Verifier(mModel);
                saveModelToFile();
                // Reloading replaces mModel and mVerifier with what was read back from the file;
                // its result is ignored and apply still returns true.
                loadModelFromFile();
                return true;
            }
        }

        return false;
    }

    public synchronized void drop() {
        drop(true);
    }

    /**
     * Passing false clears memory but keeps the file, so a later NRRUserModel on the same path
     * loads it again.
     */
    public synchronized void drop(boolean isRemoveFile) {
        mModel = null;
        mTrainer = null;
        mVerifier = null;
        mState = EMPTY;

        if (isRemoveFile) {
            dropFile(mModelFileName);
        }
    }

    /**
     * Falls back to mModel when no verifier exists or its native getModel cannot be resolved.
     */
    private UserModel getModel() {
        try {
            if (mVerifier != null) {
                return mVerifier.getModel();
            }
        } catch (UnsatisfiedLinkError e) {
            Log.w(LOG_TAG, "Can not resolve native method getModel() in com.samsung.recognitionengine.Verifier. May be you are using old native library.", e);
        }

        return mModel;
    }

    private void dropFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    private boolean loadModelFromFile() {
        FileInputStream fis = null;
        BufferedReader br = null;

        try {
            fis = new FileInputStream(mModelFileName);
            br = new BufferedReader(new InputStreamReader(fis));

            StringBuilder sb = new StringBuilder();
            String line;

            // Lines are rejoined with a '\n' after each one, so the model string ends with a line
            // break.
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }

            String modelStr = sb.toString();

            mModel = UserModel.readModel(new UserModelStringReader(modelStr));

            // mVerifier is replaced only when the parsed model is valid; any exception, such as a
            // missing file, is logged and reported as false.
            if ((mModel != null) && (mModel.isValid())) {
                mVerifier = new Verifier(mModel);
                return true;
            }

            return false;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Failed to read model from file " + mModelFileName + "!", e);
            return false;
        } finally {
            close(br, "Failed to close reader!");
            close(fis, "Failed to input stream!");
        }
    }

    private boolean saveModelToFile() {
        File directory = new File(mDirPath);
        // mkdirs returns false when the directory already exists, so isDirectory separates that
        // case from a real failure.
        if (!directory.mkdirs() && !directory.isDirectory()) {
            Log.w(LOG_TAG, "Failed to create directory " + mDirPath);
            return false;
        }

        BufferedWriter writer = null;
        FileOutputStream fos = null;

        try {
            UserModelStringWriter usWriter = new UserModelStringWriter();
            // The file is opened only after serialization succeeds, so a failed writeModel leaves
            // any existing file untouched.
            boolean retVal = mModel.writeModel(usWriter);
            if (retVal) {
                fos = new FileOutputStream(mModelFileName);
                writer = new BufferedWriter(new OutputStreamWriter(fos));
                writer.write(usWriter.getString());
            }
            return retVal;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Can not open file " + mModelFileName + "!", e);
            return false;
        } finally {
            // The writer is closed before the stream so its buffered text is flushed through it.
            close(writer, "Failed to close writer!");
            close(fos, "Failed to close output streem!");
        }
    }

    private void close(Closeable c, String logMessage) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ex) {
                Log.w(LOG_TAG, logMessage, ex);
            }
        }
    }

    private void createTrainer() {
        mTrainer = new Trainer();
        mTrainer.setValidateNextSignature(true);
        try {
            // Failures in the simplicity settings are swallowed, leaving a trainer that still
            // validates each next signature.
            mTrainer.setSimplicityChecking(true);
            mTrainer.setSimplicityLevel(Trainer.SimplicityLevel.SimplicityLevel_Medium);
        } catch (Exception e) {
            // ignored: simplicity checking is optional
        }
    }

    public static Signature convertSpenObjectStrokesToSignature(List<SpenObjectStroke> strokes) {
        Signature newSignature = new Signature();

        double totalTransitionTime = 0.0;
        double lastStrokeTime = 0.0;
        double LastStrokeLength = 0.0;
        PointF lastPoint = new PointF();

        // Double.MIN_VALUE is the smallest positive double; lasttimestamp is shared by all
        // strokes, so timestamps never decrease across the whole signature.
        double lasttimestamp = Double.MIN_VALUE;
        double currentTS;

        for (int i = 0; i < strokes.size(); i++) {
            SpenObjectStroke strokeObj = strokes.get(i);
            android.graphics.PointF[] points = strokeObj.getPoints();
            // A stroke is skipped when any per-point array is missing or its length differs from
            // the point count; a skipped stroke does not update lastPoint, lastStrokeTime or
            // LastStrokeLength.
            if (points == null) {
                continue;
            }
            int nPoints = strokeObj.getPoints().length;
            float[] pressures = strokeObj.getPressures();
            if (pressures == null || nPoints != pressures.length) {
                continue;
            }
            int[] timestamps = strokeObj.getTimeStamps();
            if (timestamps == null || nPoints != timestamps.length) {
                continue;
            }
            float[] orientations = strokeObj.getOrientations();
            if (orientations == null || nPoints != orientations.length) {
                continue;
            }
            float[] tilts = strokeObj.getTilts();
            if (tilts == null || nPoints != tilts.length) {
                continue;
            }

            // The gap is scaled by jump distance over the previous stroke's length, e.g. length
            // 100, end time 2 and a 50-unit jump give 2 + 2 * 0.5 + 50 = 53 added to the offset.
            if (i != 0) {
                double distance = Math.sqrt((points[0].x - lastPoint.getX())*(points[0].x - lastPoint.getX()) + (points[0].y - lastPoint.getY())*(points[0].y - lastPoint.getY()));
                distance = distance / LastStrokeLength;
                totalTransitionTime += lastStrokeTime + lastStrokeTime * distance;
                totalTransitionTime += 50.0;  // Fixed gap between strokes
            }

            Stroke tmpStroke = new Stroke();

            double strokeLength = 0.0f;

            for (int j = 0; j < nPoints; j++) {
                TouchPoint tmpPoint = new TouchPoint();
                tmpPoint.setPoint(new PointF(points[j].x, points[j].y));
                tmpPoint.setPressure(pressures[j]);
                tmpPoint.setOrientation(orientations[j]);
                tmpPoint.setTilt(tilts[j]);
                currentTS = (timestamps[j] / 1000.0) + totalTransitionTime;
                // Skip points whose timestamp jumps too far from the previous one
                if (j == 0 || !(Math.abs(currentTS - lasttimestamp) > 10000.0))
                {
                    // A point earlier than the last kept timestamp is clamped to it without moving
                    // lasttimestamp.
                    if (currentTS < lasttimestamp)
                    {
                        tmpPoint.setTimestamp(lasttimestamp);
                    }
                    else
                    {
                        tmpPoint.setTimestamp(currentTS);
                        lasttimestamp = currentTS;
                    }
                    tmpStroke.add(tmpPoint);

                    // The length adds the distance from the previous raw point, even when that
                    // point was dropped by the jump check.
                    if (j != 0) {
                        strokeLength += Math.sqrt((points[j].x - points[j-1].x)*(points[j].x - points[j-1].x) + (points[j].y - points[j-1].y)*(points[j].y - points[j-1].y));
                    }
                }

            }
            newSignature.add(tmpStroke);

            if (i != strokes.size() - 1) {
                // Keeping the length at least 1 avoids a zero divisor for the next jump, e.g. for
                // a single-point stroke.
                LastStrokeLength = Math.max(1.0f, strokeLength);
                // This is integer division, so 2500 becomes 2 before being widened to double.
                lastStrokeTime = timestamps[nPoints - 1] / 1000;
                lastPoint = new PointF(points[nPoints - 1].x, points[nPoints - 1].y);
            }
        }

        return newSignature;
    }

    /**
     * Only the file's existence is checked, not whether it holds a valid model or what mState is.
     */
    public boolean checkRegistration() {
        if (TextUtils.isEmpty(mModelFileName)) {
            return false;
        }
        File file = new File(mModelFileName);

        return file.exists();
    }

    /**
     * Both addSignature and apply need at least this many accepted signatures before training a
     * model.
     */
    public static int getMinimumRequiredCount() {
        return 3;
    }

}
