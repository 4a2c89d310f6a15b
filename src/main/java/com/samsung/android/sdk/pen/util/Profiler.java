/*
 * Groups timed events by function name into per-name call counts and total elapsed time, held in a
 * lazily created shared instance. The sort method copies these totals into a second map ordered by
 * mean time per call, highest first. The iterator reads that sorted copy, so the sort must run
 * after events are added for them to show up.
 */
package com.samsung.android.sdk.pen.util;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public
class Profiler {
	private final Map<String, Accumulation> profilingMap = new HashMap<String, Accumulation>();
	private final TreeMap<String, Accumulation> sortedProfilingMap;
	private static Profiler singleton;


	public static Profiler getInstance(){
		if(singleton == null){
			singleton = new Profiler();
		}
		return singleton;
	}

	Profiler(){
		ValueComparator bvc = new ValueComparator(profilingMap);
		sortedProfilingMap = new TreeMap<String, Accumulation>(bvc);
	}
	
	public void Sort(){
		// The snapshot is rebuilt in full, so names removed by clear also drop out here.
		sortedProfilingMap.clear();
		sortedProfilingMap.putAll(profilingMap);
	}

	public void clear(){
		// Only the raw totals are emptied; the sorted copy keeps its entries until the next sort.
		profilingMap.clear();
	}

	public void addCallEvent(StopWatch event){
		String functionName = event.getFunctionName();
		Accumulation currentValue = profilingMap.get(functionName);
		// Each entry is created by the first event for its name and counts that event at once, so
		// the call count is at least one and the division in compare cannot divide by zero.
		if (currentValue == null){
			currentValue = new Accumulation();
			profilingMap.put(functionName, currentValue);
		}
		currentValue.add(event.getEllapsedTime());
	}

	public Iterator<Map.Entry<String, Accumulation>> iterator(){
		return sortedProfilingMap.entrySet().iterator();
	}

	class ValueComparator implements Comparator<String> {

		Map<String, Accumulation> base;
		public ValueComparator(Map<String, Accumulation> base) {
			this.base = base;
		}

		// Note: this comparator imposes orderings that are inconsistent with equals.    
		public int compare(String a, String b) {
			// Mean time per call uses integer division, so 25 time units over 10 calls gives 2.
			long mbase = (long) base.get(a).accumaltedRunningTime / base.get(a).callNumber;
			long mother = (long) base.get(b).accumaltedRunningTime / base.get(b).callNumber;
			if (mbase >= mother) {
				return -1;
			} else {
				return 1;
			} // returning 0 would merge keys
		}
	}

	static class Accumulation{
		private long callNumber = 0;
		private long accumaltedRunningTime = 0;
		public Accumulation(){}
		public void add (long elapsedTime){
			callNumber ++;
			accumaltedRunningTime += elapsedTime;
		}
		public long getCallNumber(){
			return callNumber;
		}
		public long getAccumulatedRunningTime(){
			return accumaltedRunningTime;
		}
	}
}
