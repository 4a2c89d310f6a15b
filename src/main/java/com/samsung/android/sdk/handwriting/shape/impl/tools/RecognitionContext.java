package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 *  RecognitionContext class.
 *  Provides shapes and method of recognition preferences and status.
 *  Encapsulates resource management mechanics based on incapsulation ownership semantics.
 *  
 */
public class RecognitionContext {
	/**
	 * Address of the native RecognitionContext; zero means it was never set or has already been
	 * released by delete.
	 */
	private transient long swigCPtr;
	/**
	 *  Recognition Pipeline processing modes.
	 *   
	 */
	public enum RecognitionMode {
		/**
		 *  Processing for ready shapes. (Circle for example)
		 *   
		 */
		RecognitionMode_SingleShape,
	    /**
	     *  Processing for drafted diagrams.
	     *   
	     */
	    RecognitionMode_Batch
	}

	/**
	 * True only when this wrapper must free the native object; false for wrappers that merely view
	 * memory owned elsewhere.
	 */
	protected transient boolean swigCMemOwn;

	protected RecognitionContext(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}
	
	/**
	 * Null maps to address zero so a null argument reaches the native call as a null pointer
	 * instead of throwing here.
	 */
	protected static long getCPtr(RecognitionContext obj) {
		return (obj==null)?0:obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	/**
	 * Synchronized so that an explicit delete and the finalizer cannot both free the same native
	 * object.
	 */
	public synchronized void delete() {
		if(this.swigCPtr !=0) {
			if(this.swigCMemOwn) {
				// The flag is cleared before the native free, and the address is zeroed
				// afterwards, so a second call does nothing.
				this.swigCMemOwn=false;
				RecognitionEngineJNI.delete_RecognitionContext(this.swigCPtr);
			}
			this.swigCPtr=0;
		}
	}

	/**
	 *  RecognitionContext object constructor.
	 * @param ppi Pixel per inch value of resolution of trajectory points passed into engine.
	 *   
	 */
	public RecognitionContext(float ppi) {
		this(RecognitionEngineJNI.new_RecognitionContext__SWIG_0(ppi), true);
	}
  
	/**
	 *  RecognitionContext object constructor.
	 * @param ppi ppi Pixel per inch value of resolution of trajectory points passed into engine.
	 * @param list Details List of enebled shapes to be recognized
	 * @param mode      Details Recognition mode.
	 *   
	 */
	public RecognitionContext(float ppi, ShapeTypeVector list, RecognitionMode mode) {
		// The mode is sent as its ordinal, so the order of the RecognitionMode constants must
		// match the native numbering.
		this(RecognitionEngineJNI.new_RecognitionContext__SWIG_1(ppi, ShapeTypeVector.getCPtr(list), list, mode.ordinal()), true);
	}
	  
	/**
	 *  RecognitionContext object constructor.
	 * @param ppi ppi Pixel per inch value of resolution of trajectory points passed into engine.
	 * @param list Details List of enebled shapes to be recognized.
	 *   
	 */
	public RecognitionContext(float ppi, ShapeTypeVector list) {
		this(RecognitionEngineJNI.new_RecognitionContext__SWIG_2(ppi, ShapeTypeVector.getCPtr(list), list), true);
	}
	  
	/**
	 *  RecognitionContext object constructor.
	 * @param context Source context object.
	 *   
	 */
	public RecognitionContext(RecognitionContext context) {
		// The result owns a new native context built from the source; the source stays owned by
		// its own wrapper.
		this(RecognitionEngineJNI.new_RecognitionContext__SWIG_3(RecognitionContext.getCPtr(context), context), true);
	}

	/**
	 *  Takes Pixel per inch value of resolution of trajectory points.
	 * @return The Pixel per inch value.
	 *   
	 */
	public float getPPI() {
		return RecognitionEngineJNI.RecognitionContext_getPPI(this.swigCPtr, this);
	}

	/**
	 *  Takes Actual recognition mode.
	 * @return The mode.
	 *   
	 */
	public RecognitionMode getRecognitionMode() {
		// The native value is used directly as an array index; a value outside the enum range
		// throws ArrayIndexOutOfBoundsException.
		return RecognitionMode.class.getEnumConstants()[RecognitionEngineJNI.RecognitionContext_getRecognitionMode(this.swigCPtr, this)];
	}

	/**
	 *  Request is shape available condition.
	 * @param type Target \ref ShapeType type of shape.
	 * @return true if available, false otherwise.
	 *   
	 */
	public boolean isShapeAvailable(ShapeType type) {
		// ShapeType is sent by ordinal, so reordering ShapeType changes which native shape is
		// queried.
		return RecognitionEngineJNI.RecognitionContext_isShapeAvailable(this.swigCPtr, this, type.ordinal());
	}
  
	/**
	 *  Condition to check is shape to be recognized.
	 * @param type Target \ref ShapeType type of shape.
	 * @return Recognize request status.
	 *   
	 */
	public boolean shouldRecognize(ShapeType type) {
		return RecognitionEngineJNI.RecognitionContext_shouldRecognize(this.swigCPtr, this, type.ordinal());
	}
}
