/*
 * Collects the values of decoded channels into one flat table and writes them, EC by EC, through a
 * saver into numbered database files. addChannell registers each channel's objects and gives every
 * value a holder indexed by its position in diagList. All holders share one change queue. For each
 * EC the caller calls addEc, then addEcFinish; holders set in between queue their changes.
 * addEcFinish writes either all valid values or only the queued changes. It starts a new file once
 * maxRecInOutputFile ECs have gone into the current one. close flushes whatever file is still
 * open.
 */
package welsavel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbase.JDLinkedList;

import saver.JDIDiagDbSimpleSaver;
import saver.JDIDiagDbSimpleSaverCreator;

public class JDRealDiagTable {
	int	maxRecInOutputFile;
	String	dbFilePrefix;
	String	decoderName;
	String decoderDesc;
	String	deviceName;
	String	deviceVersion;
	String	nodeName;
	
	List<JDRealDiagValueHolder>	diagList;
	Map<String, JDSimpleChannellDescriptor>	chDescMap;
	/**
	 * Lookup from node id, then channel id, then record or object id to the object that declares
	 * that id.
	 */
	Map<Integer,Map<Integer,Map<Integer,JDDiagObject>>>  recMap;
	
	/**
	 * Maps each value descriptor object back to the holder created for it in addChannell.
	 */
	Map<JDSimpleDiagValue,JDRealDiagValueHolder> 	valueMap;
	
	JDIDiagDbSimpleSaverCreator saverCreator;
	JDIDiagDbSimpleSaver currentSaver;
	
	/**
	 * Queue of holders changed in the current EC. Every holder gets this same list and puts itself
	 * in on its first change.
	 */
	JDLinkedList<JDRealDiagValueHolder>	changeList;
	
	/**
	 * ECs written to the current file. Reset to 0 when a file is opened and when it is closed.
	 */
	int ecCounter;
	int fileCounter;
	/**
	 * Set by addEc when this EC must carry every value, and cleared at the end of addEcFinish.
	 */
	boolean forcedFullRecord;
	long lastEcTime;
	boolean overflow;
	boolean restart;
	
	String		outDir;
	JDObjGraphPreset	defaultPreset;
	
	List<JDDbInfoItem> infoItems;	
	

	JDWelsaVel	decoder;
	
	/**
	 * Only prepares empty collections. addChannell must run before addEc, because the file name
	 * uses the dbFilePrefix set there.
	 */
	public JDRealDiagTable(JDIDiagDbSimpleSaverCreator saverCreator,String outDir, int maxRecInOutputFile,String device,String version) {
		chDescMap=new HashMap<String, JDSimpleChannellDescriptor>();
		this.saverCreator=saverCreator;
		this.outDir=outDir;
		this.maxRecInOutputFile=maxRecInOutputFile;
		deviceName=device;
		deviceVersion=version;
		
		
		
		infoItems=new ArrayList<JDDbInfoItem>();
		
		changeList=new JDLinkedList<JDRealDiagValueHolder>(100);
		
		diagList=new ArrayList<JDRealDiagValueHolder>();	
		recMap=new HashMap<Integer,Map<Integer,Map<Integer,JDDiagObject>>>();
		
		valueMap=new HashMap<JDSimpleDiagValue, JDRealDiagValueHolder>();
				
		ecCounter=0;
		
		// Starts empty so that each addChannell can append a name and a semicolon; two channels
		// with decoders A and B give "A;B;".
		decoderName="";
	}
	
	public void addInfoItems(List<JDDbInfoItem> info) {
		for (JDDbInfoItem jDDbInfoItem : info) {
			infoItems.add(jDDbInfoItem);
		}
	}
	
	public void addInfo(JDDbInfoItem info) {
		infoItems.add(info);
	}	
	
	/**
	 * Keys are built as "node:channel", so node 2, channel 5 looks up "2:5". Returns null for a
	 * pair that was never added.
	 */
	public JDSimpleChannellDescriptor getDesc4(int node,int ch) {
		return chDescMap.get( ""+(node)+":"+(ch) );
	}
	
	
	
	
	/**
	 * Registers one channel and its decoder. Node name, decoder description, decoder and file
	 * prefix are overwritten by each call, while decoder names accumulate. Each JDAppObject
	 * becomes one enum holder with the remap flag on. Each JDRecObject adds one holder per value
	 * with the flag off. Other object types are skipped. Holder indexes are diagList positions: an
	 * app object followed by a record of three values gives indexes 0, 1, 2 and 3.
	 */
	public void addChannell(JDSimpleChannellDescriptor chdesc, JDWelsaVel decoder) {
		int chId=chdesc.getChannellId();
		int nodeId=chdesc.getNodeId();
		
		chDescMap.put("" + nodeId + ":" + chId, chdesc);
		decoderName=decoderName+decoder.getName()+";";
		this.decoder=decoder;
		nodeName=chdesc.getNodeDesc();
		decoderDesc=decoder.getDesc();
		dbFilePrefix=chdesc.getOutputFilePrefix();
		
		List<JDDiagObject> dolist=decoder.getObjects();
		
		for (JDDiagObject jDDiagObject : dolist) {
			if(jDDiagObject instanceof JDAppObject) {
				JDAppObject appo=(JDAppObject)jDDiagObject;
				JDSimpleDiagEnum e=appo.getValue();
				
				JDRealDiagValueHolder rdv=new JDRealDiagValueHolder(changeList,diagList.size(),e,true);
				diagList.add(rdv);
				valueMap.put(e, rdv);
				
				addDiagObj2Map(nodeId,chId,appo.getIdInAppStream(),appo);
			} else  if(jDDiagObject instanceof JDRecObject) {
				JDRecObject reco=(JDRecObject)jDDiagObject;
				addDiagObj2Map(nodeId,chId,reco.getIdInAppStream(),reco);
				List<JDSimpleDiagValue> sdvlist=reco.getValues();
				for (JDSimpleDiagValue jDSimpleDiagValue : sdvlist) {
					JDRealDiagValueHolder rdv=new JDRealDiagValueHolder(changeList,diagList.size(),jDSimpleDiagValue,false);
					diagList.add(rdv);
					valueMap.put(jDSimpleDiagValue, rdv);								
				}
			}
		}
		
		
		// Runs after every channel. Numbering restarts at 1 over the whole table, so enums already
		// present get the same ids again while diagList order stays the same.
		createEnumValueMapping();
		
	}
	
	public void setDefaultPreset(JDObjGraphPreset defaultPreset) {
		this.defaultPreset=defaultPreset;
	}
	
	public JDObjGraphPreset getDefaultPreset() {
		return defaultPreset;
	}

	public String getDecoderDesc() {
		return decoderDesc;
	}

	/**
	 * Creates the node and channel maps on first use. A repeated id in the same channel replaces
	 * the earlier object.
	 */
	private void addDiagObj2Map(int nodeId,int chId,int recId,JDDiagObject dobj) {
		Map<Integer,Map<Integer,JDDiagObject>> nodeMap=recMap.get(nodeId);
		if(nodeMap==null){
			nodeMap=new HashMap<Integer,Map<Integer,JDDiagObject>>();
			recMap.put(nodeId,nodeMap);
		}
			
		
		Map<Integer,JDDiagObject> chMap=nodeMap.get(chId);
		if(chMap==null){
			chMap=new HashMap<Integer,JDDiagObject>();
			nodeMap.put(chId,chMap);
		}

		chMap.put(recId, dobj);
	}
	
	/**
	 * Returns null when the node, the channel or the id is missing.
	 */
	public JDDiagObject getDiagObject4RecId(int nodeId,int chId,int recId) {
		JDDiagObject res=null;
		Map<Integer,Map<Integer,JDDiagObject>> nodeMap=recMap.get(nodeId);
		if(nodeMap!=null) {
			Map<Integer,JDDiagObject> chMap=nodeMap.get(chId);
			if(chMap!=null) {
				res=chMap.get(recId);
			}
		}
		return res;
	}
	
	public JDRealDiagValueHolder getRealDiagValue4(JDSimpleDiagValue sdv) {
		return valueMap.get(sdv);
	}

	public List<JDRealDiagValueHolder> getDiagList() {
		return diagList;
	}	
	
	/**
	 * If no file is open, fileCounter is raised first, so files are named outDir+prefix+"_1.jdb",
	 * then "_2.jdb", and so on. Every info item is written into each new file. outDir is joined
	 * without a separator, so it must end with one if it names a directory.
	 */
	public void addEc(long time,boolean forceFullRecord) {
		
		if (currentSaver == null) {
			fileCounter++;
			ecCounter = 0;
			
			currentSaver = saverCreator.createSaver(outDir + dbFilePrefix + "_" + fileCounter+ ".jdb",this);
			for (JDDbInfoItem info : infoItems) {
				currentSaver.addDbInfo(info.getKey(), info.getValue());
			}					
			
		}
		
				
		// ECs 0, 1000, 2000 and so on within a file, and any EC the caller forces, are marked for
		// a full record.
		if(ecCounter%1000==0||forceFullRecord) {
			this.forcedFullRecord=true;
		} 		
		this.lastEcTime=time;
		currentSaver.addEc(ecCounter,time);
	}
	
	/**
	 * Writes the values for the EC opened by addEc, then its finish flag. It must follow addEc,
	 * because it uses currentSaver.
	 */
	public void addEcFinish() {
		
		// Full record: the change queue is dropped and every valid holder is written. A holder
		// changed in this EC gets VAL_NEW_FLAG; one that only repeats its value gets VAL_REP_FLAG.
		// Invalid holders are skipped, but their new mark is still cleared.
		if (this.forcedFullRecord) {
			changeList.clear();
			
			for (JDRealDiagValueHolder dvh : diagList) {
				if(dvh.isValid()) {
					int objId = dvh.getIdxInTable();
					long value = dvh.getValue();
					if (dvh.isNewValue()) {
						currentSaver.addValue(objId, JDIDiagDbSimpleSaver.VAL_NEW_FLAG, value);
					} else {
						currentSaver.addValue(objId, JDIDiagDbSimpleSaver.VAL_REP_FLAG, value);
					}
				}
				dvh.clearNew();
	
			}
			
		} else {
		// add value
		JDRealDiagValueHolder dvh = null;
		// Incremental record: drains the queue and writes only holders that are valid and marked
		// new. Clearing each one lets its next setValue queue it again.
		while ((dvh = changeList.get()) != null) {
			if(dvh.isValid()) {
				int objId = dvh.getIdxInTable();
				long value = dvh.getValue();
				if (dvh.isNewValue()) {
					currentSaver.addValue(objId, JDIDiagDbSimpleSaver.VAL_NEW_FLAG, value);
				}
			}

			dvh.clearNew();
		}
		}
        // Restart takes precedence. When both flags are set, the overflow branch does not run, so
        // the holders are not invalidated in this EC.
        if(restart) {
        	currentSaver.addEcFinish(JDIDiagDbSimpleSaver.EC_RESTART_FLAG);
        } else {
        	if (overflow) {
	        	// After an overflow the queue is emptied and every holder made invalid. Nothing is
	        	// written for a holder until it receives a new value.
	        	changeList.clear();
	        	for (JDRealDiagValueHolder dvh : diagList) {
	        		dvh.invalidate();
	        	}        	
	            currentSaver.addEcFinish(JDIDiagDbSimpleSaver.EC_OVF_FLAG);
	        } else if (this.forcedFullRecord) {
            currentSaver.addEcFinish(JDIDiagDbSimpleSaver.EC_FULL_FLAG);			        	
	        } else {
            currentSaver.addEcFinish(JDIDiagDbSimpleSaver.EC_INC_FLAG);
	        }
        }
		
        // The flags are reset only after the finish flag is written, so addOverflow or addRestart
        // called before addEcFinish marks exactly this EC.
        ecCounter++;
        
        restart=false;
        overflow=false;
        forcedFullRecord=false;
        
        // Every 6666th EC within the current file, the temporary database is copied to the real
        // one.
        if(ecCounter%6666==0) {
        	currentSaver.copyTmpDb2RealDb();
        }
        
        // test jestli zmenit output soubor
        if(ecCounter==maxRecInOutputFile) {
            // zavrit soubor a dalsi EC uz pujdou do noveho souboru 
        	ecCounter=0;        	
            // The copy comes before the close. Clearing currentSaver makes the next addEc open the
            // next numbered file.
            currentSaver.copyTmpDb2RealDb();
        	currentSaver.closeDb();
        	currentSaver=null;
        }		
	}

	/**
	 * Only marks the current EC; addEcFinish acts on it.
	 */
	public void addOverflow() {
    this.overflow=true;
	}

	public void addRestart() {
	  this.restart=true;
	}

	/**
	 * Number of holders, one more than the highest table index.
	 */
	public int getLength() {
	  return diagList.size();
	}
	
	public JDRealDiagValueHolder getValue(int idx) {
		return diagList.get(idx);
	}	
	
	/**
	 * Gives every enum value a state id, counting from 1 across all enums in the table; number and
	 * other value types are skipped. Within one enum, values with the same name share the first
	 * one's id. Values A, B, A followed by another enum with C get 1, 2, 1 and 3.
	 */
	private void createEnumValueMapping() {
		int state_id=1;//enumy zacinaji od 1. stavu
		
		for (JDRealDiagValueHolder jDRealDiagValueHolder : diagList) {
			JDSimpleDiagValue sdv=jDRealDiagValueHolder.getDiagValueDesc();
			if(!(sdv instanceof JDSimpleDiagNumber)) {
				if(sdv instanceof JDSimpleDiagEnum) {
					JDSimpleDiagEnum de=(JDSimpleDiagEnum)sdv;
					List<JDSimpleDiagEnumValue> values=de.getValues();
					Map<String,JDSimpleDiagEnumValue> map=new HashMap<String,JDSimpleDiagEnumValue>();
					for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : values) {
						JDSimpleDiagEnumValue val=map.get(jDSimpleDiagEnumValue.getValueName());
						if(val==null) {							
							jDSimpleDiagEnumValue.setStateId(state_id);
							state_id++;
							map.put(jDSimpleDiagEnumValue.getValueName(),jDSimpleDiagEnumValue);
						} else {
							jDSimpleDiagEnumValue.setStateId(val.getStateId());
						}
					}
					
				}
			}
		}

	}
	
	/**
	 * Must be called at the end, because addEcFinish only closes a file once it reaches
	 * maxRecInOutputFile ECs.
	 */
	public void close() {
		if(currentSaver!=null) {
			currentSaver.copyTmpDb2RealDb();
			currentSaver.closeDb();
		}
	}

	/**
	 * Returns the semicolon-joined names of every decoder added.
	 */
	public String getName() {
		return decoderName;
	}

	public JDWelsaVel getDecoder() {
		return decoder;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public String getNodeName() {
		return nodeName;
	}
	
	public int getEcCounter() {
		return ecCounter;
	}
	
}
