/*
 * Registers handwritten signature samples into a user model kept under the app's files directory,
 * and verifies new signatures against it. onLoad must run first: it initializes the native
 * signature engine, starts a single-thread executor and creates the model. Samples are added with
 * register or prepareRegistration, and completeRegistration stores them with apply. request queues
 * a SignatureRecognitionTask with the current strictness; the task verifies on the executor and
 * posts a ResultNotifier to the main thread. Callers pass strictness 0 to 2 in a Bundle, and it is
 * stored as the internal constants 1 to 3.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenSignatureVerificationInterface;
import com.samsung.recognitionengine.Verifier;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NRRSignatureRecognitionPlugin implements SpenSignatureVerificationInterface
{
    private static final String LOG_TAG   = "NRRSignatureRecognitionPlugin";
    /**
     * Static, so every instance of this plugin shares one model, and loading or unloading any
     * instance replaces or clears it for all.
     */
    private static volatile NRRUserModel        mModel;
    private ExecutorService mExecutor;
    private SpenSignatureVerificationInterface.ResultListener mListener;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    public static final String  VERIFICATION_LEVEL_KEY = "VerificationLevel";
    /**
     * Strictness starts at high until setProperty changes it.
     */
    private int mStrictLevel = VERIFICATION_STRICTNESS_HIGH;
    /**
     * Lowest level of verification strictness.
     */
    public static final int VERIFICATION_STRICTNESS_LOW = 1;
    /**
     * Mid level of verification strictness.
     */
    public static final int VERIFICATION_STRICTNESS_MEDIUM = 2;
    /**
     * Highest level of verification strictness.
     */
    public static final int VERIFICATION_STRICTNESS_HIGH = 3;

    /**
     * Sample cap; when the count reaches it, the model is dropped with false before the next
     * sample is added.
     */
    private static final int m_nMaxNumRegistration = 3;

    public NRRSignatureRecognitionPlugin()
    {
    }

    @Override public void onLoad(Context context)
    {
        Log.d(LOG_TAG, "onLoad");
        NRRNativeInit.initializeSignature();
        mExecutor = Executors.newSingleThreadExecutor();
        mModel = new NRRUserModel(context.getFilesDir().getAbsolutePath());
    }

    @Override public void onUnload()
    {
        Log.d(LOG_TAG, "onUnload");
        mExecutor.shutdownNow();
        mExecutor = null;
        mModel = null;
    }

    @Override public long getNativeHandle()
    {
        return 0;
    }

    @Override public String getPrivateKeyHint()
    {
        return null;
    }

    @Override public boolean unlock(String s)
    {
        return true;
    }

    @Override public void register(List<SpenObjectStroke> spenObjectStrokes)
    {
        Log.d(LOG_TAG, "register");
        if (mModel == null || mExecutor == null)
            throw new IllegalStateException("Signature Engine is not Opened!");

        if (spenObjectStrokes == null)
            throw new NullPointerException("stroke is null");

        // getRegisteredCount reads the model, so the state check above must come first.
        if(getRegisteredCount() >= m_nMaxNumRegistration)
            mModel.drop(false);

        // register adds through addSignature, while prepareRegistration adds through add. Both
        // throw IllegalArgumentException when the model refuses the sample.
        if(!mModel.addSignature(spenObjectStrokes))
            throw new IllegalArgumentException("Fail to register the signature!");
    }

    /**
     * Requests signature verification.
     * Call this method to verify the signature with stroke objects. You must use at least one stroke object.<p>
     * @param spenObjectStrokes the stroke object used for verification
     */
    @Override public void request(final List<SpenObjectStroke> spenObjectStrokes)
    {
        Log.d(LOG_TAG, "request");
        if (mModel == null || mExecutor == null)
            throw new IllegalStateException("Signature Engine is not Opened!");

        if (spenObjectStrokes == null)
            throw new NullPointerException("stroke is null");

        if (spenObjectStrokes.isEmpty())
            throw new IllegalArgumentException("stroke is empty");

        // The strictness is copied into the task now, so a later setProperty does not affect
        // requests already queued.
        mExecutor.execute(new NRRSignatureRecognitionPlugin.SignatureRecognitionTask(spenObjectStrokes, mStrictLevel));
    }

    /**
     * Gets the minimum number of samples required for verification.<p>
     * @return the minimum number of samples required
     */
    @Override public int getMinimumRequiredCount()
    {
        return NRRUserModel.getMinimumRequiredCount();
    }

    /**
     * Gets the number of samples registered.
     * @return the number of samples registered
     */
    @Override public int getRegisteredCount()
    {
        return mModel.getSignaturesNumber();
    }

    /**
     * Cancels the verification data being registered.
     */
    @Override public void unregisterAll()
    {
        Log.d(LOG_TAG, "unregisterAll()");
        if (mModel == null)
            throw new IllegalStateException(" Engine is not loaded yet");

        mModel.drop();
    }

    /**
     * Sets the listener that receives verification results.
     * @param listener the result listener
     */
    @Override public void setResultListener(SpenSignatureVerificationInterface.ResultListener listener) throws Exception
    {
        mListener = listener;
    }

    /**
     * Sets the properties to the engine.<p>
     * Sets the property value to the engine. The following keys are available: <p>{@link #VERIFICATION_LEVEL_KEY}
     * @param property Bundle set as parameter. The following keys are available: <p>{@link #VERIFICATION_LEVEL_KEY}
     * @see #getProperty(Bundle)
     */
    @Override public void setProperty(Bundle property)
    {
        if(property == null)
            return;

        if(property.containsKey(VERIFICATION_LEVEL_KEY))
        {
            // Public levels map to internal constants: 0 to LOW, 1 to MEDIUM, and 2 or any other
            // value, such as 5 or -1, to HIGH. A Bundle without the key leaves the level
            // unchanged.
            int level = property.getInt(VERIFICATION_LEVEL_KEY);
            switch (level) {
                case 0:
                    mStrictLevel = VERIFICATION_STRICTNESS_LOW;
                    break;
                case 1:
                    mStrictLevel = VERIFICATION_STRICTNESS_MEDIUM;
                    break;
                case 2:
                default:
                    mStrictLevel = VERIFICATION_STRICTNESS_HIGH;
                    break;
            }
            Log.d(LOG_TAG, "setProperty: Strictness level set to " + mStrictLevel);
        }
    }

    /**
     * Gets the properties of the engine.<p>
     * Gets the property of the engine. The following keys are available: <p>{@link #VERIFICATION_LEVEL_KEY}
     * @param property Bundle that receives the property of the engine. The following keys are available: <p>{@link #VERIFICATION_LEVEL_KEY}
     * @see #setProperty(Bundle)
     */
    @Override public void getProperty(Bundle property)
    {
        if(property == null)
            return;

        // Reverses the mapping in setProperty, so values 0 to 2 read back as set and any other
        // value set earlier reads back as 2.
        switch(mStrictLevel)
        {
            case VERIFICATION_STRICTNESS_LOW:
                property.putInt(VERIFICATION_LEVEL_KEY, 0);
                break;
            case VERIFICATION_STRICTNESS_MEDIUM:
                property.putInt(VERIFICATION_LEVEL_KEY, 1);
                break;
            case VERIFICATION_STRICTNESS_HIGH:
                property.putInt(VERIFICATION_LEVEL_KEY, 2);
                break;
            default:
                property.putInt(VERIFICATION_LEVEL_KEY, 2);
                break;
        }
    }

    @Override public void prepareRegistration(List<SpenObjectStroke> strokes)
    {
        Log.d(LOG_TAG, "register");
        if (mModel == null || mExecutor == null)
            throw new IllegalStateException("Signature Engine is not Opened!");

        if (strokes == null)
            throw new NullPointerException("stroke is null");

        if(getRegisteredCount() >= m_nMaxNumRegistration)
            mModel.drop(false);

        // Adds through add, not addSignature; the sample count and cap rules are the same as in
        // register.
        if(!mModel.add(strokes))
            throw new IllegalArgumentException("Fail to register the signature!");
    }

    @Override public void completeRegistration() throws Exception
    {
        if(!mModel.apply()) throw new IllegalArgumentException("Fail to store the signature model!");
    }

    @Override public boolean isRegistrationCompleted()
    {
        if(mModel == null) throw new IllegalStateException("E_INVALID_STATE : Signature Engine is not Opened!");

        return mModel.checkRegistration();
    }

    @Override public boolean isRegistrationPrepared()
    {
        // True only when the count exactly equals the minimum. A count above the minimum returns
        // false.
        return getMinimumRequiredCount() == getRegisteredCount();
    }

    /**
     * Runs on the main thread and hands one verification result, with the strokes that produced
     * it, to the listener.
     */
    private class ResultNotifier implements Runnable
    {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        private final boolean mResult;

        private ResultNotifier(List<SpenObjectStroke> spenObjectStrokes, boolean result)
        {
            mSpenObjectStrokes = spenObjectStrokes;
            mResult = result;
        }

        @Override public void run()
        {
            // The listener is read once into a local, so the null check and the call use the same
            // value.
            final SpenSignatureVerificationInterface.ResultListener listener = mListener;
            if (listener == null)
                return;

            listener.onResult(mSpenObjectStrokes, mResult);
        }
    }

    private class SignatureRecognitionTask implements Runnable
    {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        /**
         * Maps the internal constant to the engine's level, with HIGH for any value outside 1 to
         * 3.
         */
        private final Verifier.StrictnessLevel mVerifierStrictLevel;
        private SignatureRecognitionTask(List<SpenObjectStroke> spenObjectStrokes, int strictLevel)
        {
            mSpenObjectStrokes = spenObjectStrokes;
            switch(strictLevel)
            {
                case VERIFICATION_STRICTNESS_LOW:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Low;
                    break;
                case VERIFICATION_STRICTNESS_MEDIUM:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Medium;
                    break;
                case VERIFICATION_STRICTNESS_HIGH:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
                    break;
                default:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
                    break;
            }
        }

        @Override public void run()
        {
            // Runs on the executor thread and uses whichever model the static field holds at that
            // moment.
            boolean result = mModel.verify(mVerifierStrictLevel, mSpenObjectStrokes);
            mUiHandler.post(new NRRSignatureRecognitionPlugin.ResultNotifier(mSpenObjectStrokes, result));
        }
    }
}
