/*
 * Keeps the current value of one table entry, converted to a state id for enums, and tracks
 * whether it changed in the current EC. On its first change in an EC the holder puts itself into
 * the queue its table shares. The table later writes it and calls clearNew. setValue makes the
 * holder valid, except for an enum whose raw value matches none of its values.
 */
package welsavel;

import java.util.List;

import jdbase.JDLinkedList;
import jdbase.JDLogger;

public class JDRealDiagValueHolder {
	JDSimpleDiagValue diagValue;
	int idxInTable;
	boolean newValue;
	boolean valid;
	/**
	 * The value getValue reports: the state id for enums, the raw value otherwise. It starts at 0,
	 * so a first raw value of 0 is not marked new. For enums, state ids start at 1, so a first
	 * match always counts as new.
	 */
	long valueAsStateId;
	long value;
	boolean remappIdenticalString;
	

	
	JDLinkedList<JDRealDiagValueHolder>	changedValQueue;

	public JDRealDiagValueHolder(JDLinkedList<JDRealDiagValueHolder>	changedValQueue,int idxInTable,JDSimpleDiagValue diagValue,boolean remappIdenticalString) {
		this.changedValQueue=changedValQueue;
		this.idxInTable=idxInTable;
		this.diagValue=diagValue;	
		this.remappIdenticalString=remappIdenticalString;
	}
	
	public void invalidate() {
		valid=false;
	}
	
	public boolean isValid() {
		return valid;
	}

	public void clearNew() {
		newValue=false;
	}

	public boolean isNewValue() {
		return newValue;
	}	
	
	/**
	 * Returns true when the holder was already marked new in this EC, meaning a second change came
	 * before the table wrote the first. It is not queued twice, and a warning is logged.
	 */
	public boolean setValue(long value) {
		long prevValue=-1;
		boolean multipleChange=false;
		
		valid=true;
		if(newValue==false) {
			changedValQueue.put(this);
		} else {
			JDLogger.MsgW("Multiple value change in value name:"+this.diagValue.getValueName()+" value:"+value+" prevValue:"+this.value+" in EC.");
			multipleChange=true;
			prevValue=this.value;
		}
		this.value=value;
		
		// For an enum, the raw value is matched against each value's id in the application stream.
		// With no match the holder stays invalid and keeps its previous state id. Only a change of
		// state id sets newValue, so two raw ids that share a state do not count as a change.
		if(diagValue instanceof JDSimpleDiagEnum) {
			invalidate();
			JDSimpleDiagEnum en=(JDSimpleDiagEnum)diagValue;
			List<JDSimpleDiagEnumValue> vallist=en.getValues();
			for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : vallist) {
				if(jDSimpleDiagEnumValue.getIdInAppStream()==value) {
					if (this.valueAsStateId!=jDSimpleDiagEnumValue.getStateId()) {
						this.valueAsStateId=jDSimpleDiagEnumValue.getStateId();
						newValue=true;
						if (multipleChange) {
							JDLogger.MsgW("Multiple value change in value:"+this.diagValue.getValueName()+":"+jDSimpleDiagEnumValue.getValueName()+" prevVal:"+this.getValueAsString4ID(prevValue,vallist));
						}
					}					
					valid=true;
					break;
				}
			}			
		} else {
			// Non-enum values are new only when they differ from the last stored value.
			if(this.valueAsStateId!=value) {
				newValue=true;
			}
			this.valueAsStateId=value;			
		}
		
		
		return multipleChange;
	}
	
	public long getValue() {
		return valueAsStateId;
	}

	public int getIdxInTable() {
		return idxInTable;
	}

	public JDSimpleDiagValue getDiagValueDesc() {
		return diagValue;
	}
	
	/**
	 * Maps a raw id back to its value name for the warning, or returns the placeholder if no value
	 * matches.
	 */
	private String getValueAsString4ID(long id,List<JDSimpleDiagEnumValue> vallist) {
		String res="~~invalid~~";
		
		for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : vallist) {
			if(jDSimpleDiagEnumValue.getIdInAppStream()==id) {
				res=jDSimpleDiagEnumValue.getValueName();
				break;
			}
		}
		
		return res;
	}

}
