/*
 * Reads and writes travel content in a line-based text format of key=value lines, where a
 * NEXT=NEXT line closes each item. The two public readContent overloads open a stream on a private
 * app file or a raw resource and pass it to the private stream reader. That reader fills one
 * TravelItem per block through setAttribute and sends each finished block to the intro item, to
 * nowhere, or to the item list. writeContent opens a private file and passes it to the private
 * stream writer, which emits lines in the same format so the reader can parse them back.
 * Multi-line text is stored with #LB# markers, and list values are joined with # or ##.
 */
package com.wellatix.android.guide.ao.tlc;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TravelContentRepository {

    
    /**
     * The reader skips any line whose trimmed text starts with this prefix, even when the line
     * contains the delimiter.
     */
    private static final String COMMENT = ";";
    /**
     * Key that ends an item. The writer emits it as NEXT=NEXT after each item, and the reader
     * closes the current item on any line with this key, whatever its value.
     */
    private static final String NEXTITEM = "NEXT";
    
    /**
     * Key and value are split at the first occurrence only, so a value may itself contain '='. For
     * example, headline=A=B gives key headline and value A=B.
     */
    private static final char DEL = '=';
    
    
    
    /**
     * Keys recognised by setAttribute and emitted by the stream writer. Matching is exact and
     * case-sensitive, so Headline=... is ignored. LINK is matched as a prefix instead.
     */
    public static final String CAT = "cat";
    public static final String CODE = "code";
    public static final String AUTHOR = "author";
    public static final String PRICE = "preis";
    public static final String ICON = "icon";
    public static final String DESCRIPTION = "beschreibung";
    public static final String HEADLINE = "headline";
    public static final String CONTENT = "content";
    public static final String CONTENTCODE = "contentcode";
    public static final String TYPE = "type";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String WEBSITE = "website";
    public static final String FILE = "file";
    public static final String FILENAME = "filename";
    public static final String IMAGE = "image";
    public static final String BUSINESSHOURS = "oeffnungszeiten";
    public static final String TELBLOCK = "telblock";
    public static final String CONTACTDATA = "kontaktdaten";
    public static final String SLIDESHOW = "slideshow";
    public static final String SCREENTYPE = "screentype";
    public static final String VIDEOLINK = "videolink";
    public static final String LINK = "link-";
    
    
    
    /**
     * Stores one parsed value on pTravelItem by dispatching on its key, and unknown keys change
     * nothing. Most branches pass the value through checkEmpty, so an empty value sets that field
     * to null. The image, icon, latitude and longitude branches skip an empty value instead and
     * leave the earlier value in place.
     */
    private static void setAttribute(String pKey, String pValue, TravelItem pTravelItem){
    	if(CAT.equals(pKey)){
    		pTravelItem.setCat(checkEmpty(pValue));
    	}else if(DESCRIPTION.equals(pKey)){
    		// Description, price, business hours and contact data turn each #LB# marker into a
    		// newline, the reverse of what the writer does. For example, Open#LB#Daily becomes two
    		// lines.
    		pTravelItem.setDescription(replaceCustomLineBreak(checkEmpty(pValue)));
    	}else if(HEADLINE.equals(pKey)){
    		pTravelItem.setHeadline(checkEmpty(pValue));
    	}else if(CONTENT.equals(pKey)){
    		// A content value is kept both whole and split on '#'. For example, a#b sets content
    		// to a#b and contents to [a, b].
    		pTravelItem.setContent(checkEmpty(pValue));
            pTravelItem.setContents(checkEmptyArray(pValue));
        }else if(PRICE.equals(pKey)){
            pTravelItem.setPrice(replaceCustomLineBreak(checkEmpty(pValue)));
        }else if(SLIDESHOW.equals(pKey)){
            pTravelItem.setSlideshow(checkEmpty(pValue));        
        }else if(BUSINESSHOURS.equals(pKey)){
                pTravelItem.setBusinessHours(replaceCustomLineBreak(checkEmpty(pValue)));            
        }else if(CONTACTDATA.equals(pKey)){
            pTravelItem.setContactData(replaceCustomLineBreak(checkEmpty(pValue)));            
        }else if(AUTHOR.equals(pKey)){
            pTravelItem.setAuthor(checkEmpty(pValue));        
        }else if(TELBLOCK.equals(pKey)){            
                // The value is split on ##, so a single # inside a part stays, as in a#b##c giving
                // [a#b, c]. An empty value gives null rather than an empty array. String.split
                // drops trailing empty pieces, so 1##2## gives [1, 2].
                pTravelItem.setTelblock(checkEmptyBlockArray(pValue, "##"));
              
        }else if(IMAGE.equals(pKey)){            
            // Everything from the first dot on is cut off, so map.png is stored as map and a.b.png
            // as a. An empty value leaves the image unchanged.
            if(checkEmpty(pValue) != null){
            	if(pValue.indexOf(".") != -1){
            		pTravelItem.setImage(pValue.substring(0, pValue.indexOf(".")));
            	}else{
            		pTravelItem.setImage(pValue);
            	}
            }
      } else if(PHONE.equals(pKey)){
          pTravelItem.setPhone(checkEmpty(pValue));          
           
      }else if(EMAIL.equals(pKey)){
            pTravelItem.setEmail(checkEmpty(pValue));          
        
      }else if(WEBSITE.equals(pKey)){
          pTravelItem.setWebsite(checkEmpty(pValue));          
      
      }else if(FILE.equals(pKey)){
          pTravelItem.setFile(checkEmpty(pValue));          
      
      }else if(FILENAME.equals(pKey)){
          pTravelItem.setFilename(checkEmpty(pValue));          
      
      }else if(LATITUDE.equals(pKey)){
          if(checkEmpty(pValue) != null){
        	  try{
	        	  // Text that Double.parseDouble rejects, such as 48,1 with a comma, clears the
	        	  // latitude to null. An empty value keeps whatever latitude was set before.
	        	  Double aLatitude = Double.parseDouble(pValue);
	        	  pTravelItem.setLatitude(aLatitude);
        	  } catch (NumberFormatException e){
        		  pTravelItem.setLatitude(null);
        	  }
          }
      }else if(LONGITUDE.equals(pKey)){
          if(checkEmpty(pValue) != null){
        	  try{
	        	  // Same handling as latitude: unparsable text gives null and an empty value
	        	  // changes nothing.
	        	  Double aLongitude = Double.parseDouble(pValue);
	        	  pTravelItem.setLongitude(aLongitude);
        	  } catch (NumberFormatException e){
        		  pTravelItem.setLongitude(null);
        	  }
          }
          
      } else if(SCREENTYPE.equals(pKey)){
          pTravelItem.setScreentype(checkEmpty(pValue));         
      } else if(VIDEOLINK.equals(pKey)){
          pTravelItem.setVideolink(checkEmpty(pValue));         
      } else if(CODE.equals(pKey)){
              // Codes, content codes and types are '#'-separated lists. StringTokenizer drops
              // empty tokens, so a##b gives [a, b]. An empty value gives a zero-length array,
              // never null.
              pTravelItem.setCodes(checkEmptyArray(pValue));         
      }else if(CONTENTCODE.equals(pKey)){
          pTravelItem.setContentcodes(checkEmptyArray(pValue));        
      } else if(TYPE.equals(pKey)){
              pTravelItem.setTypes(checkEmptyArray(pValue));         
      }else if(ICON.equals(pKey)){            
              // Same extension stripping as image. An empty value keeps whatever icon the item
              // already holds.
              if(checkEmpty(pValue) != null){
              	if(pValue.indexOf(".") != -1){
              		pTravelItem.setIcon(pValue.substring(0, pValue.indexOf(".")));
              	}else{
              		pTravelItem.setIcon(pValue);
              	}
              }
       } else if(pKey.startsWith(LINK)){
             // link entries are ignored
      }
    }
    
    
    
    /**
     * Creates or overwrites a private app file. An IOException while writing is logged and passed
     * on to the caller.
     */
    public static void writeContent(Context pContext, String pFilename, TravelContent pTravelContent) throws Exception{
        FileOutputStream aFileOutputStream = null;
        try{
            // MODE_PRIVATE truncates an existing file before the inner writer runs. A null
            // pTravelContent, which the inner writer ignores, therefore still leaves an empty
            // file.
            aFileOutputStream = pContext.openFileOutput(pFilename, Context.MODE_PRIVATE);
            writeContent(aFileOutputStream, pTravelContent);
        } catch (IOException ex){
            Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: " + pFilename, ex);
            // Only IOException is logged here. Other exceptions from the inner writer reach the
            // caller without a log entry.
            throw ex;
        } finally{
            if(aFileOutputStream != null){
                // The inner writer closes the stream only once it has wrapped it, and it returns
                // early without closing for null content, so this close is still needed.
                aFileOutputStream.close();
            }
        }
    }
    
    
    
    /**
     * Returns an empty TravelContent rather than null when the file is not among the app's files
     * or cannot be read. When the file is missing, openFileInput is not called at all.
     */
    public static TravelContent readContent(Context pContext, String pFilename) throws Exception{
    	   Log.d("File", pFilename + " " + doesFileExist(pContext, pFilename));
    	   InputStream aInputStream = null;
    	   try{
    		   if(doesFileExist(pContext, pFilename)){
	    		   aInputStream = pContext.openFileInput(pFilename);
	    		   // No default icon is passed, so every item is built with
	    		   // TravelItem.create(null).
	    		   return readContent(aInputStream, null);  
    		   }
    		   return new TravelContent();    		   
    	   } catch (IOException ex){
    		   Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pFilename, ex);
    		   return new TravelContent();
    	   } finally{
    		   if(aInputStream != null){
    			   aInputStream.close();
    		   }
    	   }
       }

    

    /**
     * Scans the names returned by fileList and returns true as soon as one of them contains
     * pFilename. A null or empty list gives false.
     */
    private static boolean doesFileExist(Context pContext, String pFilename){
    	
    	String[] aFileList = pContext.fileList();
    	if(aFileList != null && aFileList.length > 0){
    		for(String aString: aFileList){
    			if(aString.contains(pFilename)){
    				return true;
    			}
    		}
    	}
    	return false;
    }
       
	
    /**
     * Every item, including the one opened before the first line is read, is created with
     * pDefaultIcon. openRawResource reports an unknown id with Resources.NotFoundException, a
     * runtime exception that the IOException handler below does not catch.
     */
    public static TravelContent readContent(Resources pResources, int pResourceId, String pDefaultIcon) throws Exception{
     InputStream aTlcInputStream = null;
     try{
         aTlcInputStream = pResources.openRawResource(pResourceId);
         return readContent(aTlcInputStream, pDefaultIcon);            
     } catch (IOException ex){
         Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pResourceId, ex);
         return new TravelContent();
     } finally{
         if(aTlcInputStream != null){
             aTlcInputStream.close();
         }
     }
    }
    
    
    
    
    /**
     * Only items closed by a NEXT line are kept. Lines after the last NEXT fill an item that is
     * dropped when the stream ends.
     */
    private static TravelContent readContent(InputStream pInputStream, String pDefaultIcon) throws Exception{
    	List<TravelItem> aTravelItems = new ArrayList<TravelItem>(10);
        TravelContent aTravelContent = new TravelContent();
    	BufferedReader aBufferedReader = null;
    	try{
            // Create empty next item
    		TravelItem aTravelItem = TravelItem.create(pDefaultIcon);
    		// The encoding is fixed to UTF-8, the same one the writer uses, so files must be
    		// stored in it.
    		InputStreamReader aInputStreamReader = new InputStreamReader(pInputStream, "UTF-8");
    		aBufferedReader = new BufferedReader(aInputStreamReader, 4096);
    		String aLine = null;
            int zeilenNummer = 0;
    		while((aLine = aBufferedReader.readLine()) != null){
                
                // A NEXT=NEXT on the very first line is compared before trimming and skipped, so
                // it does not close an empty leading item. Anywhere else it closes the current
                // item.
                if(zeilenNummer == 0 && aLine.equals("NEXT=NEXT")){
                    zeilenNummer++;
                    continue;
                }
                zeilenNummer++;
               
    			// Trimming lets comments and keys be indented. It also turns whitespace-only
    			// values into empty ones, which checkEmpty maps to null.
    			aLine = aLine.trim();
    			if(aLine.startsWith(COMMENT)){
    				continue;
                }
				
				int aDelimiter = aLine.indexOf(DEL);
				// Lines without '=' are ignored rather than rejected, and blank lines are among
				// them.
				if(aDelimiter == -1){
					continue;
				}
				String aKey = aLine.substring(0, aDelimiter).trim();
                if(NEXTITEM.equals(aKey)){					
					// Item vollstaendig
                    String aCat = aTravelItem.getCat();
                    
                    // An item whose cat contains intro goes to setIntroItem instead of the list.
                    // An item whose screentype contains recommend is dropped. Every other item is
                    // appended in file order.
                    if ( aCat != null && aCat.indexOf("intro") != -1 ) {                        
                        aTravelContent.setIntroItem(aTravelItem);
                    }else if(aTravelItem.getScreentype() != null && aTravelItem.getScreentype().indexOf("recommend") != -1){
                        // recommend items are not listed
                    } else{
                        aTravelItems.add(aTravelItem);
                    }
					
					
					// A fresh item is started before setAttribute runs for the NEXT line itself.
					// NEXT has no branch there, so the new item stays untouched.
					aTravelItem = TravelItem.create(pDefaultIcon);
				}
				setAttribute(aKey, aLine.substring(aDelimiter + 1).trim(), aTravelItem);				
             }			
    		
    	} finally{
    		if(aBufferedReader != null){
    			aBufferedReader.close();
        	}
    	}
    	// An empty stream still yields a TravelContent holding an empty item list.
    	aTravelContent.setTravelItems(aTravelItems);
        return aTravelContent;	
    }
    
    
    
    
    /**
     * A null content writes nothing. Closing the writer also closes pOutputStream. A field is
     * written only when it is non-null and has a branch below. Content, author, screentype, file
     * and icon have no branch, so they are not persisted.
     */
    private static void writeContent(OutputStream pOutputStream, TravelContent pTravelContent) throws Exception{
        if(pTravelContent == null){
            return;
        }
        BufferedWriter aBufferedWriter = null;
        
        try{
            OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream, "UTF-8");
            aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
            List<TravelItem> aTravelItems = pTravelContent.getTravelItems();
            // Each item becomes one key=value line per set field, followed by NEXT=NEXT, which is
            // what the reader waits for before keeping an item.
            for(TravelItem aTravelItem: aTravelItems){
                
            	// Header
                if(aTravelItem.getHeadline() != null){
                    aBufferedWriter.write(HEADLINE);
                    aBufferedWriter.write(DEL);
                    aBufferedWriter.write(aTravelItem.getHeadline());
                    aBufferedWriter.newLine();
                }
                    
                if(aTravelItem.getCat() != null){
                    aBufferedWriter.write(CAT);
                    aBufferedWriter.write(DEL);
                    aBufferedWriter.write(aTravelItem.getCat());
                    aBufferedWriter.newLine();
                }
                
                
                if(aTravelItem.getDescription() != null){
                    aBufferedWriter.write(DESCRIPTION);
                    aBufferedWriter.write(DEL);
                    // Newlines become #LB# so a multi-line value stays on one line. The reader
                    // works line by line and would otherwise treat each following line as a line
                    // of its own.
                    aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getDescription()));
                    aBufferedWriter.newLine();
                }
                
                if(aTravelItem.getContactData() != null){
                    aBufferedWriter.write(CONTACTDATA);
                    aBufferedWriter.write(DEL);
                    aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getContactData()));
                    aBufferedWriter.newLine();
                }
            	if(aTravelItem.getTelblock() != null){
                    aBufferedWriter.write(TELBLOCK);
                    aBufferedWriter.write(DEL);
                    String[] aTelblock = aTravelItem.getTelblock();
                    for(int i=0; i<aTelblock.length; i++){
                        if(i != 0){
                            // The ## joiner matches the reader's split, so [1, 2] is written as
                            // telblock=1##2 and reads back as [1, 2].
                            aBufferedWriter.write("##");
                        }                        
                        aBufferedWriter.write(aTelblock[i]);
                    }
                    aBufferedWriter.newLine();
                }	
            	
            	if(aTravelItem.getBusinessHours() != null){
                    aBufferedWriter.write(BUSINESSHOURS);
            		aBufferedWriter.write(DEL);
                	aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getBusinessHours()));
            		aBufferedWriter.newLine();
                }
            	
            	if(aTravelItem.getPrice() != null){
                    aBufferedWriter.write(PRICE);
            		aBufferedWriter.write(DEL);
                	aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getPrice()));
            		aBufferedWriter.newLine();
                }
            	
                if(aTravelItem.getFilename() != null){
                    aBufferedWriter.write(FILENAME);
                    aBufferedWriter.write(DEL);
                    aBufferedWriter.write(aTravelItem.getFilename());
                    aBufferedWriter.newLine();
                }
				
				if(aTravelItem.getSlideshow() != null){
                    aBufferedWriter.write(SLIDESHOW);
            		aBufferedWriter.write(DEL);
                	aBufferedWriter.write(aTravelItem.getSlideshow());
            		aBufferedWriter.newLine();
                }
            	
            	if(aTravelItem.getEmail() != null){
                    aBufferedWriter.write(EMAIL);
            		aBufferedWriter.write(DEL);
                	aBufferedWriter.write(aTravelItem.getEmail());
            		aBufferedWriter.newLine();
                }
            	
            	if(aTravelItem.getVideolink() != null){
                    aBufferedWriter.write(VIDEOLINK);
            		aBufferedWriter.write(DEL);
                	aBufferedWriter.write(aTravelItem.getVideolink());
            		aBufferedWriter.newLine();
                }
            	if(aTravelItem.getContentcodes() != null){
                    aBufferedWriter.write(CONTENTCODE);
                    aBufferedWriter.write(DEL);
                    String[] aCodes = aTravelItem.getContentcodes();
                    for(int i=0; i<aCodes.length; i++){
                        if(i != 0){
                            // Joined with a single #, which the reader's StringTokenizer splits
                            // back. For example, [a, b] is written as contentcode=a#b, and an
                            // empty array is written as contentcode=, which reads back as an empty
                            // array.
                            aBufferedWriter.write("#");
                        }                        
                        aBufferedWriter.write(aCodes[i]);
                    }
                    aBufferedWriter.newLine();
                }
            	if(aTravelItem.getCodes() != null){
                    aBufferedWriter.write(CODE);
                    aBufferedWriter.write(DEL);
                    String[] aCodes = aTravelItem.getCodes();
                    for(int i=0; i<aCodes.length; i++){
                        if(i != 0){
                            aBufferedWriter.write("#");
                        }                        
                        aBufferedWriter.write(aCodes[i]);
                    }
                    aBufferedWriter.newLine();
                } 
                
                if(aTravelItem.getTypes() != null){
                    aBufferedWriter.write(TYPE);
                    aBufferedWriter.write(DEL);
                    String[] aCodes = aTravelItem.getTypes();
                    for(int i=0; i<aCodes.length; i++){
                        if(i != 0){
                            aBufferedWriter.write("#");
                        }                        
                        aBufferedWriter.write(aCodes[i]);
                    }
                    aBufferedWriter.newLine();
                }
                
                if(aTravelItem.getLatitude() != null){
                    aBufferedWriter.write(LATITUDE);
                    aBufferedWriter.write(DEL);
                    // Double.toString output such as 48.1, or E notation for very large or small
                    // values, is accepted by Double.parseDouble in the reader.
                    aBufferedWriter.write(aTravelItem.getLatitude().toString());
                    aBufferedWriter.newLine();
                }
                if(aTravelItem.getLongitude() != null){
                    aBufferedWriter.write(LONGITUDE);
                    aBufferedWriter.write(DEL);
                    aBufferedWriter.write(aTravelItem.getLongitude().toString());
                    aBufferedWriter.newLine();
                }
                if(aTravelItem.getPhone() != null){
                    aBufferedWriter.write(PHONE);
                    aBufferedWriter.write(DEL);
                    aBufferedWriter.write(aTravelItem.getPhone());
                    aBufferedWriter.newLine();
                }
                if(aTravelItem.getWebsite() != null){
                    aBufferedWriter.write(WEBSITE);
                    aBufferedWriter.write(DEL);
                    aBufferedWriter.write(aTravelItem.getWebsite());
                    aBufferedWriter.newLine();
                }
                if(aTravelItem.getImage() != null){
                    aBufferedWriter.write(IMAGE);
                    aBufferedWriter.write(DEL); 
                	aBufferedWriter.write(aTravelItem.getImage());
                	aBufferedWriter.newLine();
                }
    			
    			// Terminator line. The reader keeps an item only when it ends with this line.
    			aBufferedWriter.write(NEXTITEM);
    			aBufferedWriter.write(DEL);
    			aBufferedWriter.write(NEXTITEM);
    			aBufferedWriter.newLine();
    		}
    		
    	} finally{
    		if(aBufferedWriter != null){
    			aBufferedWriter.close();
    		}
    	}
       
    }
    
    
    

    
    /**
     * Turns each #LB# marker into a newline, and null stays null.
     */
    private static String replaceCustomLineBreak(String in){
        String out = null;
        if(in != null){
        	out = in.replace("#LB#", "\n");
        } 
        return out;
    }
    
    /**
     * Reverse of replaceCustomLineBreak, used by the writer so that text containing newlines fits
     * on one line. Null stays null.
     */
    private static String replaceCustomLineBreakBack(String in){
        String out = null;
        if(in != null){
        	out = in.replace("\n", "#LB#");
        } 
        return out;
    }
    
    
    
    /**
     * Maps both null and the empty string to null, so setters see an unset value in either case.
     * Values arrive already trimmed, so blank ones count as empty too.
     */
    private static String checkEmpty(String pValue){
        if(pValue != null && pValue.length() > 0){
            return pValue;
        }
        return null;
    }
    
    /**
     * Never returns null: a value with no tokens gives a zero-length array.
     */
    private static String[] checkEmptyArray(String pValue){
        List<String> aCodes = new ArrayList<String>();
        if(pValue != null && pValue.length() > 0){
            StringTokenizer aStringTokenizer = new StringTokenizer(pValue, "#");
            while(aStringTokenizer.hasMoreTokens()){
                aCodes.add(aStringTokenizer.nextToken());
            }
        }
        return aCodes.toArray(new String[aCodes.size()]);
    }
    
    /**
     * Unlike checkEmptyArray, a null or empty value gives null, and empty inner pieces are kept,
     * so a####b gives [a, , b].
     */
    private static String[] checkEmptyBlockArray(String pValue, String pSplit){
        
    	String[] aEntries = null;
        if(pValue != null && pValue.length() > 0){
        	aEntries = pValue.split("##");
        }
        return aEntries;
    }
    
}
