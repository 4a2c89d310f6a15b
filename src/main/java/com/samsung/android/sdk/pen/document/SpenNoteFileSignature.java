/*
 * Locks and unlocks a note file with a handwritten signature, using a native signature engine and
 * native file routines. An instance collects enrollment samples through register(), and lock()
 * needs at least three accepted samples before it writes the engine's trained model into the file.
 * unlock() reads the stored model back, verifies the given strokes against it and only then asks
 * native code to unlock the file, while static verifySignature runs the same check without
 * unlocking. Stroke objects become engine Signature data through
 * convertSpenObjectStrokesToSignature, and native failures are read from SpenError and mapped to
 * checked exceptions.
 */
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.Signature;
import com.samsung.recognitionengine.SignatureEngine;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpenNoteFileSignature {
    private Context mContext = null;
    private String mFilePath = null;
    private SignatureEngine mEngine = null;
    /**
     * Set by resetRegister; register calls resetRegister on first use so that enrollment is
     * initialised before the first sample.
     */
    private boolean mInitFlag = false;

    /**
     * Base name used both to build the library file path and for the System.loadLibrary fallback.
     */
    private static final String SIGNATURE_LIBRARY_NAME = "SPenRecognitionNRRSignature";
    /**
     * The number of registered samples lock() requires; register also uses it to judge whether an
     * unchanged count means rejection.
     */
    private static final int SIGNATURE_REGISTRATION_MAX = 3;

    /**
     * With this constructor private, an instance can only be built with a context and a file path.
     */
    private SpenNoteFileSignature() {
    };

    public SpenNoteFileSignature(Context context, String filePath) {
        if(context == null || filePath == null){
            throw new IllegalArgumentException("context or filePath is null");
        }
        // The library is loaded before the engine is created; a null argument or a failed load
        // stops construction before any field is set.
        if(loadSignatureLibrary() == false){
            throw new IllegalStateException("Signature Engine library is not loaded.");
        }
        mEngine = new SignatureEngine();
        mContext = context;
        mFilePath = filePath;
    }

    public void resetRegister(){

        // Restarts enrollment through the engine and records that this was done, so register does
        // not repeat it.
        mEngine.initRegister();
        mInitFlag = true;
    }

    public void register(ArrayList< SpenObjectBase > usersignature) throws IllegalArgumentException{

        if(mInitFlag == false)
            resetRegister();

        if(usersignature == null){
            throw new IllegalArgumentException("signature is null");
        }

        // Every element must be a stroke because the converter casts each one to SpenObjectStroke;
        // checking first makes a mixed list fail with IllegalArgumentException rather than
        // ClassCastException partway through.
        for(int i = 0; i < usersignature.size(); i++){
            if(usersignature.get(i).getType() != SpenObjectBase.TYPE_STROKE)
                throw new IllegalArgumentException("signature contain object is not stroke");
        }

        // The count is taken before registering so the check below can see whether this sample was
        // accepted.
        int regCount = mEngine.getRegisteredCount();

        boolean result = mEngine.signatureRegister(convertSpenObjectStrokesToSignature(usersignature));
        if(result == false){
            throw new IllegalArgumentException("fail to register the signature");
        }

        // For example, a count of 1 before and still 1 after means the engine did not keep the
        // sample, so this throws; once the count has reached 3, an unchanged count is not treated
        // as a failure.
        if(regCount == mEngine.getRegisteredCount() && regCount < SIGNATURE_REGISTRATION_MAX){
            throw new IllegalArgumentException("fail to register the signature");
        }
    }

    public int getRegisteredCount(){

        return mEngine.getRegisteredCount();
    }

    public void lock() throws IOException, SpenUnsupportedTypeException{
        if(mEngine.getRegisteredCount() < SIGNATURE_REGISTRATION_MAX)
            throw new IllegalStateException("Registered signatures are not enough.");

        // The trained model string built from the enrolled samples is what gets stored in the
        // file; unlock later reads it back for verification.
        String trainModel = mEngine.getModel();

        boolean result = NoteFileSignature_lock(mContext.getFilesDir().getAbsolutePath(), mFilePath, trainModel);
        if(result == false){
            // The failed native call leaves an error id in SpenError: 11 becomes IOException, 13
            // becomes SpenUnsupportedTypeException, and any other id goes to
            // ThrowUncheckedException.
            int errID = SpenError.getError();
            if(errID == 11){
                throw new IOException();
            }else if(errID == 13){
                throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : [" + mFilePath
                        + "] does not correspond to the SPD file format");
            }else{
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    public void unlock(ArrayList< SpenObjectBase > usersignature) throws IOException, SpenInvalidPasswordException, SpenUnsupportedTypeException{
        if(usersignature == null){
            throw new IllegalArgumentException("signature is null");
        }

        for(int i = 0; i < usersignature.size(); i++){
            if(usersignature.get(i).getType() != SpenObjectBase.TYPE_STROKE)
                throw new IllegalArgumentException("signature contain object is not stroke");
        }

        // The same data directory is used both for reading the stored model and for the native
        // unlock below.
        String dataAbsoluteDir = mContext.getFilesDir().getAbsolutePath();
        String trainModel = NoteFileSignature_getSignatureData(dataAbsoluteDir, mFilePath);
        // A null model means the native read failed and set an error id; any id other than 11 or
        // 13 is reported as a file not locked by signature.
        if( trainModel == null ){
            //fail - native method will be set error id.
            int errID = SpenError.getError();
            if(errID == 11){
                throw new IOException();
            }else if(errID == 13){
                throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : [" + mFilePath
                        + "] does not correspond to the SPD file format");
            }else{
                throw new SpenInvalidPasswordException( "E_INVALID_PASSWORD : the file isn't locked by signature.");
            }
        }

        // Verification happens in the engine before the file is touched, so a mismatch throws
        // without calling the native unlock.
        boolean result = mEngine.verify(trainModel, convertSpenObjectStrokesToSignature(usersignature));
        if(result == false){
            throw new SpenInvalidPasswordException( "E_INVALID_PASSWORD : the signature is wrong");
        }

        // After the signature passes, native unlock receives the same model that was read from the
        // file; error 17 from this call is also reported as a wrong signature.
        result = NoteFileSignature_unlock(dataAbsoluteDir, mFilePath, trainModel);
        if(result == false){
            int errID = SpenError.getError();
            if(errID == 11){
                throw new IOException();
            }else if(errID == 13){
                throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : [" + mFilePath
                        + "] does not correspond to the SPD file format");
            }else if(errID == 17){
                throw new SpenInvalidPasswordException( "E_INVALID_PASSWORD : the signature is wrong");
            }else{
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    public static boolean isLocked(String filePath){
        // Being static, this check needs no instance, so it loads the library itself before
        // calling native code.
        if(loadSignatureLibrary() == false){
            throw new IllegalStateException("Signature Engine library is not loaded.");
        }
        return NoteFileSignature_isLocked(filePath);
    }

    /**
     * Repeats unlock's read-and-verify steps with a fresh SignatureEngine and no instance state,
     * returning the stored model on success instead of unlocking the file.
     */
    static String verifySignature(Context context, String filePath, ArrayList< SpenObjectBase > usersignature) throws IOException, SpenInvalidPasswordException, SpenUnsupportedTypeException{

        if(loadSignatureLibrary() == false){
            throw new IllegalStateException("Signature Engine library is not loaded.");
        }

        if(usersignature == null){
            throw new IllegalArgumentException("signature is null");
        }

        String trainModel = NoteFileSignature_getSignatureData(context.getFilesDir().getAbsolutePath(), filePath);
        if( trainModel == null ){
            //fail - native method will be set error id.
            int errID = SpenError.getError();
            if(errID == 11){
                throw new IOException();
            }else if(errID == 13){
                throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : [" + filePath
                        + "] does not correspond to the SPD file format");
            }else{
                throw new SpenInvalidPasswordException( "E_INVALID_PASSWORD : the file isn't locked by signature.");
            }
        }

        SignatureEngine engine = new SignatureEngine();
        boolean result = engine.verify(trainModel, convertSpenObjectStrokesToSignature(usersignature));
        if(result == false){
            throw new SpenInvalidPasswordException( "E_INVALID_PASSWORD : the signature is wrong");
        }

        return trainModel;

    }

    /**
     * Set only after a load succeeds, so a failed attempt is tried again on the next call.
     */
    private static boolean flagLoadLibrary = false;
    private static boolean loadSignatureLibrary(){

        if(!flagLoadLibrary){
            // The library file inside the Spen package's data directory is tried first; if it is
            // absent or fails to load, loading by name is the fallback.
            String libraryPathName = "/data/data/" + Spen.getSpenPackageName() + "/lib/lib" + SIGNATURE_LIBRARY_NAME +".so";
            File libFile = new File(libraryPathName);
            if(libFile.exists()){

                try{
                    System.load(libraryPathName);
                    flagLoadLibrary = true;
                    return true;
                }catch(Exception e){
                    // A failure here is only logged, and control falls through to the loadLibrary
                    // attempt below.
                    e.printStackTrace();
                }catch(UnsatisfiedLinkError e){
                    e.printStackTrace();
                }
            }

            try{
                System.loadLibrary(SIGNATURE_LIBRARY_NAME);
                flagLoadLibrary = true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private native static boolean NoteFileSignature_lock(String dataAbsoluteDir, String filePath, String trainModel);
    private native static boolean NoteFileSignature_unlock(String dataAbsoluteDir, String filePath, String trainModel);
    private native static String NoteFileSignature_getSignatureData(String dataAbsoluteDir, String filePath);
    private native static boolean NoteFileSignature_isLocked(String filePath);

    /**
     * Rebuilds every stroke as an engine Stroke of TouchPoints and places all strokes on one
     * rising time line, so that a signature made of several separate strokes reads as one
     * continuous sequence.
     */
    private static Signature convertSpenObjectStrokesToSignature(List<SpenObjectBase> objectList) {
        Signature signatureStrokes = new Signature();

        // Despite its name, after each stroke this holds that stroke's last point, which is used
        // to measure the jump to the next stroke's start.
        PointF firstPoint = new PointF();
        // The highest timestamp assigned so far, across all strokes; it keeps the output
        // timestamps from decreasing.
        double last_timestamp = Double.MIN_VALUE;
        double total_timestamp = 0;
        // The offset added to relative timestamps, which grows by one gap for each stroke after
        // the first.
        double delta_timestamp = 0;
        double last_total_line_length = 0;

        for (int i = 0; i < objectList.size(); i++) {

            SpenObjectStroke stroke = (SpenObjectStroke) objectList.get(i);

            // A stroke with no points, or whose pressure, timestamp, orientation or tilt array
            // length differs from its point count, is skipped and adds no engine stroke.
            if (stroke.getPoints() == null)
                continue;

            int nPnts = stroke.getPoints().length;

            if (stroke.getPressures() == null ||
                    nPnts != stroke.getPressures().length)
                continue;

            if (stroke.getTimeStamps() == null ||
                    nPnts != stroke.getTimeStamps().length)
                continue;

            if (stroke.getOrientations() == null ||
                    nPnts != stroke.getOrientations().length)
                continue;

            if (stroke.getTilts() == null ||
                    nPnts != stroke.getTilts().length)
                continue;

            if (i != 0) {
                // shift the time base by the gap since the previous stroke, scaled by its speed
                float x = stroke.getPoints()[0].x - firstPoint.getX();
                float y = stroke.getPoints()[0].y - firstPoint.getY();
                // Example: the previous stroke ended at raw timestamp 2000, giving a total of 2
                // (2000/1000), over a length of 100, and the start point is 50 away, so the offset
                // grows by 2 + (2/100)*50 + 50 = 53.
                delta_timestamp = delta_timestamp + total_timestamp + ((total_timestamp / last_total_line_length) * (Math.sqrt((x * x) + (y * y)))) + 50;
            }

            Stroke signatureStroke = new Stroke();
            double total_line_length = 0;
            for (int j = 0; j < nPnts; j++) {

                TouchPoint p = new TouchPoint();

                PointF point = new PointF(stroke.getPoints()[j].x, stroke.getPoints()[j].y);
                p.setPoint(point);
                p.setPressure(stroke.getPressures()[j]);
                p.setOrientation(stroke.getOrientations()[j]);
                p.setTilt(stroke.getTilts()[j]);

                double timestamp;

                // A positive first raw timestamp means absolute times are used as given and points
                // more than 1000 from the last kept time are dropped; otherwise raw values are
                // divided by 1000, shifted by the offset, and jumps over 10000 are dropped, though
                // the first point of a stroke is always kept.
                if (stroke.getTimeStamps()[0] > 0) {

                    timestamp = stroke.getTimeStamps()[j];
                    if (j != 0 && Math.abs(timestamp - last_timestamp) > (1000))
                        continue;

                } else {

                    timestamp = (stroke.getTimeStamps()[j] / 1000.0) + delta_timestamp;
                    if (j != 0 && Math.abs(timestamp - last_timestamp) > (10000))
                        continue;
                }

                // An earlier time is clamped, so a 40 arriving after 45 is stored as 45 and the
                // last timestamp stays 45.
                if (timestamp < last_timestamp) {
                    p.setTimestamp(last_timestamp);

                } else {
                    p.setTimestamp(timestamp);
                    last_timestamp = timestamp;
                }
                signatureStroke.add(p);
                // Length is measured from the previous input point, which may itself have been
                // dropped by the time check above.
                if (j != 0) {
                    float x = stroke.getPoints()[j].x - stroke.getPoints()[j - 1].x;
                    float y = stroke.getPoints()[j].y - stroke.getPoints()[j - 1].y;
                    total_line_length += Math.sqrt((x * x) + (y * y));
                }
            }
            signatureStrokes.add(signatureStroke);

            // Carry-over values are only needed when another stroke follows; flooring the length
            // at 1 keeps the gap formula's division away from zero for a single-point stroke.
            if (i != objectList.size() - 1) {
                last_total_line_length = Math.max((double) 1, total_line_length);
                // The stroke's last raw timestamp divided by 1000 becomes the time term used in
                // the next stroke's gap formula.
                total_timestamp = stroke.getTimeStamps()[nPnts - 1] / 1000;
                firstPoint = new PointF(stroke.getPoints()[nPnts - 1].x, stroke.getPoints()[nPnts - 1].y);
            }

        }

        return signatureStrokes;
    }
}
