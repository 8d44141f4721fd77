/*
 * Locates the numbered archive files next to a header file, reads every file's cluster heads in
 * order, and works out where the archive ends. The constructor derives the directory and name
 * prefix from the header path. analyzeArchive must run before getInputStream, which otherwise
 * returns null. It reads the header first, because its cluster size is passed to each file reader.
 * It then gathers and sorts the files by the index in their names and reads them with continuing
 * cluster numbering. If any file saw a wrap, it rotates the list to start at the wrap point, and
 * finally builds the input stream.
 */
package obnenor;

import evrania.JDEvraNiaLogSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jdbase.JDLogger;

public class JDArchiveReader 
{
	private static final String ARCHIVE_HEADER = "archive.header";
	/**
	 * Matches names of "archive." followed by exactly three digits; this pattern ignores
	 * archivePrefix.
	 */
	private static final String ARCHIVE_FILE = "archive\\.[0-9][0-9][0-9]";
	JDReadArchiveHeader header;
	String archiveDir;
	String archivePrefix;
	String archiveHeader;
	List<JDReadArchiveFile> fileReaders;
	boolean overrunedArchive=false;
	
	JDArchiveInputStream inputStream;
	
	
	
	public JDArchiveReader(String archiveHeader) 
	{
		this.archiveHeader=archiveHeader;
		File archiveHeaderF=new File(archiveHeader);
		archivePrefix=archiveHeaderF.getName();
		int lastDot=archivePrefix.lastIndexOf(".");
		// Strips only the last extension, so "data.header" gives "data", and "A" keeps its name.
		if (lastDot!=-1) archivePrefix=archivePrefix.substring(0, lastDot);
		
		archiveDir=archiveHeaderF.getAbsoluteFile().getParent();		
		header=new JDReadArchiveHeader();
		fileReaders=new ArrayList<JDReadArchiveFile>(100);
	}

	
	public void analyzeArchive()throws Exception
	{
		File dir=new File(archiveDir);
		if (dir.isDirectory())
		{
			// read header
			header.readArchiveHeader(archiveHeader);
			// get archive files
			fileReaders=getArchiveFiles(dir,archivePrefix);
			// read archive files
			JDReadArchiveFile lastArchiveFile=null;
			for (JDReadArchiveFile filereader : fileReaders) 
			{
				// The first file is read with -1 so its clusters are numbered from 0. Each later
				// file continues from the previous file's last number.
				if (lastArchiveFile==null) filereader.readArchive(-1);
				else filereader.readArchive((int) lastArchiveFile.getLastCluster());
				
				// A wrap right at the file boundary: the overwrite count drops from the previous
				// file's last cluster to this file's first, so the previous file holds the end.
				if ((lastArchiveFile!=null)&&(filereader.getClusters().size()>0)&&(filereader.getFirstClusterOverwriteCount()<lastArchiveFile.getLastClusterOverwriteCount()))
				{
					lastArchiveFile.archiveEndClusterIdx=lastArchiveFile.getClusters().size()-1;
				}
				// An end marker in the first cluster of a file: the previous file holds the last
				// cluster, so it ends the archive.
				if ((lastArchiveFile!=null)&&(filereader.isArchiveEnd())&&(filereader.getClusters().isEmpty())) lastArchiveFile.archiveEnd=true;
				lastArchiveFile=filereader;
				if (filereader.isOverrunDetected()) 
				{
					overrunedArchive=true;
				}
				// Files after the end-marked one stay in the list but are never read, so their
				// cluster lists stay empty.
				if (filereader.isArchiveEnd()) break;
				
			}
			
			if (overrunedArchive)
			{
				// rotate the file list so that it starts with the file containing the archive end
				int i=0;
				
				List<JDReadArchiveFile> sortedFileReaders=null;
				while (i<fileReaders.size()) 
				{
					JDReadArchiveFile freader=fileReaders.get(i);
					// Rotation example: with files A,B,C,D and the wrap point in C, the new list
					// is C,D,A,B,C, so C opens and closes the sequence.
					if (freader.isStartEndArchiveFile())
					{
						sortedFileReaders=new ArrayList<JDReadArchiveFile>();
						//add files from the archive end file (included) to the list end
						for (int j=i;j<fileReaders.size();j++) sortedFileReaders.add(fileReaders.get(j));
						//add files from the list start up to the archive end file (included)
						for (int j=0;j<=i;++j) sortedFileReaders.add(fileReaders.get(j));
						break;
					}	
					i++;
				}
				// In a wrapped archive, some file must hold a detected overwrite-count drop, or
				// the end cannot be located.
				if (sortedFileReaders==null) throw new Exception("end of archive undetected");
				else fileReaders=sortedFileReaders;
			}
			else
			{
				boolean archEndDetected=false;
				for (JDReadArchiveFile filereader : fileReaders) 
				{
					if (filereader.isArchiveEnd()) 
					{
						archEndDetected=true;
						break;
					}
				}
				// Without a wrap, some file must have hit the zero-overwrite end marker.
				if (!archEndDetected) throw new Exception("end of archive undetected");
			}
			
			int idx=0;
			for (JDReadArchiveFile fileReader : fileReaders) 
			{
				idx++;
				JDLogger.MsgI("["+idx+"] "+fileReader.getArchiveFile()+" ovr:"+fileReader.getFirstClusterOverwriteCount()+">>"+fileReader.getLastClusterOverwriteCount()+" END:"+fileReader.isStartEndArchiveFile());
				if (fileReader.isStartEndArchiveFile()) JDLogger.MsgI(">> END cluster idx:"+fileReader.getArchiveEndClusterIdx());
			}
			// create JDInputStream
			inputStream=new JDArchiveInputStream(this);
		}
		else throw new Exception("isn't directory");
	}


	
	public JDReadArchiveHeader getHeader()
	{
		return header;
	}


	public List<JDReadArchiveFile> getFileReaders()
	{
		return fileReaders;
	}


	public JDArchiveInputStream getInputStream()
	{
		return inputStream;
	}
	
	public static void main(String[] args) 
	{
		// Demo that analyzes a fixed path and counts every byte of the stream, printing progress
		// every 5,000,000 bytes.
		JDArchiveReader reader=new  JDArchiveReader("./131211/A");
		
		try
		{
			reader.analyzeArchive();
			
			int count=0;
			JDArchiveInputStream is=reader.getInputStream();
			int ch;
			while((ch=is.read())!=-1)
			{
				count++;
				if (count%5000000==0) System.out.println("char counter:"+count);
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	private List<JDReadArchiveFile> getArchiveFiles(File dir,String archivePrefix)
	{
		ArrayList<JDReadArchiveFile> res=new ArrayList<JDReadArchiveFile>();
		
		File[] list=dir.listFiles();
		
		for (File file : list) 
		{
			// archType values 0 and 3 run identical parsing; any other value selects the
			// prefix-and-DiL naming scheme.
			if (JDEvraNiaLogSettings.archType==0)
			{
				
				if (file.getName().matches(ARCHIVE_FILE))
				{
					// get idx from name
					int prefixPos=file.getName().indexOf(".");
					String nmbr=file.getName().substring(prefixPos+1);
					// Leading zeros are dropped because Integer.decode reads a leading 0 as octal:
					// "012" would give 10, while "12" gives 12. An all-zero suffix leaves an empty
					// string, which Integer.decode rejects with NumberFormatException.
					String nmbrDec="";
					boolean inNumber=false;
					for (int i = 0; i < nmbr.length(); i++) 
					{
						if (!inNumber)
						{
							if (nmbr.charAt(i)!='0') 
							{
								inNumber=true;
								nmbrDec+=nmbr.charAt(i);
							}
						}
						else nmbrDec+=nmbr.charAt(i);
					}
					System.out.println("nmbr 2 decode:"+nmbrDec);
					
					int archiveIdx=Integer.decode(nmbrDec);
					
					res.add(new JDReadArchiveFile(file.getAbsolutePath(),header.getClusterSize(),archiveIdx));
				}			
			}
			else if (JDEvraNiaLogSettings.archType==3)
			{
				
				if (file.getName().matches(ARCHIVE_FILE))
				{
					// get idx from name
					int prefixPos=file.getName().indexOf(".");
					String nmbr=file.getName().substring(prefixPos+1);
					String nmbrDec="";
					boolean inNumber=false;
					for (int i = 0; i < nmbr.length(); i++) 
					{
						if (!inNumber)
						{
							if (nmbr.charAt(i)!='0') 
							{
								inNumber=true;
								nmbrDec+=nmbr.charAt(i);
							}
						}
						else nmbrDec+=nmbr.charAt(i);
					}
					System.out.println("nmbr 2 decode:"+nmbrDec);
					
					int archiveIdx=Integer.decode(nmbrDec);
					
					res.add(new JDReadArchiveFile(file.getAbsolutePath(),header.getClusterSize(),archiveIdx));
				}			
			}
			else
			{
			
				// Accepts names with the header's prefix ending in "DiL" but not "HDiL".
				if ((file.getName().startsWith(archivePrefix))&&(file.getName().endsWith("DiL"))&&(!file.getName().endsWith("HDiL")))
				{
					
					// get idx from name
					int pos=file.getName().lastIndexOf("_");
					// Takes the three characters after the last underscore, so "A_007.DiL" yields
					// "007", then "7", then index 7.
					String nmbr=file.getName().substring(pos+1, pos+4);
					int prefixPos=0;
					for (int i=0;i<nmbr.length();i++)
					{
						if (nmbr.charAt(i)=='0') prefixPos++;
						else break;
					}
					nmbr=nmbr.substring(prefixPos);
					
					int archiveIdx=Integer.decode(nmbr);
					
					res.add(new JDReadArchiveFile(file.getAbsolutePath(),header.getClusterSize(),archiveIdx));
				}
			}
		}
		
		
		// sort by index taken from the file name
		Collections.sort(res, new Comparator<JDReadArchiveFile>() 
		{
			@Override
			public int compare(JDReadArchiveFile o1, JDReadArchiveFile o2) 
			{
				// Orders files ascending by the index parsed from the name.
				if (o1.getFilePosition()>o2.getFilePosition()) return 1;
				else return -1;
			}
		});
		
		return res;
	}


	/**
	 * Recomputes the overrun state from the current list, including files appended by rotation.
	 */
	public boolean isOverrunnedArchive() 
	{
		boolean overrun=false;
		for (JDReadArchiveFile fileReader : fileReaders) 
		{
			if (fileReader.isOverrunDetected()) overrun=true;
		}

		return overrun;
	}
	

}
