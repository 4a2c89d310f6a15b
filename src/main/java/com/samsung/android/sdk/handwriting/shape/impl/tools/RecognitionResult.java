package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 *  RecognitionResult class. 
 *  Provides access to Shape objects got from \ref IRecognitionPipeline::process.
 *  Encapsulates resource management mechanics based on incapsulation ownership semantics.
 *  Provides access to all info related with Recognition Pipeline process. e.g. shapes.
 *  
 */
public class RecognitionResult {
	private transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	/**
	 * cMemoryOwn decides whether delete frees the native result; views returned from vectors pass
	 * false.
	 */
	protected RecognitionResult(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(RecognitionResult obj) {
		return (obj==null)?0:obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	/**
	 * Synchronized and idempotent: ownership is dropped before the free and the address is zeroed
	 * afterwards.
	 */
	public synchronized void delete() {
		if(this.swigCPtr !=0) {
			if(this.swigCMemOwn) {
				this.swigCMemOwn=false;
				RecognitionEngineJNI.delete_RecognitionResult(this.swigCPtr);
			}
			this.swigCPtr=0;
		}
	}

	public RecognitionResult() {
		this(RecognitionEngineJNI.new_RecognitionResult__SWIG_0(), true);
	}

	public RecognitionResult(ShapeInfoVector shapes, SizeTVector indexesOfGestures) {
		this(RecognitionEngineJNI.new_RecognitionResult__SWIG_1(ShapeInfoVector.getCPtr(shapes), shapes, SizeTVector.getCPtr(indexesOfGestures), indexesOfGestures), true);
	}

	
	/**
	 * RecognitionResult object constructor
	 * @param result .Source result object
	 */
	public RecognitionResult(RecognitionResult result) {
		this(RecognitionEngineJNI.new_RecognitionResult__SWIG_2(RecognitionResult.getCPtr(result), result), true);
	}

	/**
	 * @return the common vector of all shape info got after recognition
	 */
	public ShapeInfoVector getShapeInfos() {
		// Returns a non-owning view of memory inside this result; it must not be used once this
		// result is deleted or finalized.
		return new ShapeInfoVector(RecognitionEngineJNI.RecognitionResult_getShapeInfos__SWIG_0(this.swigCPtr, this), false);
	}
	
	/**
	 * Accessor to list of indexes of gestures. Link Shape object with input Scene gesture.
	 * Each index pairs the same item in \ref getShapeInfos array with item in Scene gestures array.
	 * @return the indexes array.
	 */
	public SizeTVector getIndexesOfGestures() {
		// Non-owning view, like getShapeInfos; index i pairs shape info i with the gesture at that
		// index in the Scene.
		return new SizeTVector(RecognitionEngineJNI.RecognitionResult_getIndexesOfGestures(this.swigCPtr, this), false);
	}
}
