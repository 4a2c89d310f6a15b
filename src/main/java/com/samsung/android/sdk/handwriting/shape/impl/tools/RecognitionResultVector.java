package com.samsung.android.sdk.handwriting.shape.impl.tools;

// RecognitionResult objects vector implementation
public class RecognitionResultVector {
	/**
	 * Address of the native vector; zero after delete.
	 */
	private transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	protected RecognitionResultVector(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}
	
	/**
	 * Null maps to zero so native code receives a null pointer.
	 */
	protected static long getCPtr(RecognitionResultVector obj) {
		return (obj==null)?0:obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	/**
	 * Frees the native vector only when owned; the element views returned by get then point at
	 * released memory.
	 */
	public synchronized void delete() {
		if(this.swigCPtr !=0) {
			if(this.swigCMemOwn) {
				this.swigCMemOwn=false;
				RecognitionEngineJNI.delete_RecognitionResultVector(this.swigCPtr);
			}
			this.swigCPtr=0;
		}
	}

	/**
	 * RecognitionResultVector object constructor
	 */
	public RecognitionResultVector() {
		this(RecognitionEngineJNI.new_RecognitionResultVector__SWIG_0(), true);
	}

	/**
	 * RecognitionResultVector object constructor.
	 * @param n. Vector size.
	 */
	public RecognitionResultVector(long n) {
		// Creates a vector holding n elements, not just n reserved slots; compare capacity and
		// reserve.
		this(RecognitionEngineJNI.new_RecognitionResultVector__SWIG_1(n), true);
	}

	/**
	 * Return the size of the sequence
	 * @return The size of the sequence.
	 */
	public long size() {
		return RecognitionEngineJNI.RecognitionResultVector_size(this.swigCPtr, this);
	}

	/**
	 * Return the size of the storage allocated for the sequence
	 * @return The capacity of the sequence.
	 */
	public long capacity() {
		return RecognitionEngineJNI.RecognitionResultVector_capacity(this.swigCPtr, this);
	}
  
	/**
	 * Increase the capacity of the sequence
	 * @param n. Sequence size.
	 */
	public void reserve(long n) {
		// Changes only capacity, never size; growing the storage can move the elements and
		// invalidate earlier get views.
		RecognitionEngineJNI.RecognitionResultVector_reserve(this.swigCPtr, this, n);
	}
  
	/**
	 * Check is the vector empty.
	 * @return Empty condition.
	 */
	public boolean isEmpty() {
		return RecognitionEngineJNI.RecognitionResultVector_isEmpty(this.swigCPtr, this);
	}
  
	/**
	 * Clear vector.
	 */
	public void clear() {
		RecognitionEngineJNI.RecognitionResultVector_clear(this.swigCPtr, this);
	}
	
	/**
	 * Add a element on the end of vector.
	 * @param x.  RecognitionResult object.
	 */
	public void add(RecognitionResult x) {
		// The native vector receives x's object by its address; x keeps its own ownership and its
		// own delete.
		RecognitionEngineJNI.RecognitionResultVector_add(this.swigCPtr, this, RecognitionResult.getCPtr(x), x);
	}

	/**
	 * Get a element from vector by index.
	 * @param index.
	 * @return RecognitionResult object.
	 */
	public RecognitionResult get(int index) {
		// The returned wrapper does not own its element; it becomes invalid after clear, set,
		// reallocation or delete of this vector.
		return new RecognitionResult(RecognitionEngineJNI.RecognitionResultVector_get(this.swigCPtr, this, index), false);
	}

	/**
	 * Set element by index.
	 * @param index. Index.
	 * @param val. RecognitionResult object.
	 */
	public void set(int index, RecognitionResult val) {
		// Index is an int here while size returns a long; sizes beyond the int range cannot be
		// reached.
		RecognitionEngineJNI.RecognitionResultVector_set(this.swigCPtr, this, index, RecognitionResult.getCPtr(val), val);
	}
}
