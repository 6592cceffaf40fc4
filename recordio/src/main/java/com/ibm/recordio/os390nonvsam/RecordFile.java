/*
 * Models one non-VSAM data set or partitioned data set member by its native name, and runs
 * catalog-level operations on it through NativeSeqFile and NativePdsDirectory. Record attributes
 * live in fields inherited from DataSetName. The name-only constructors fill those fields from the
 * catalog through checkForExistingFile. The creation methods copy them from a model file, turn
 * them into an open-mode string, and allocate the data set by opening it and closing it at once.
 * exists() sends member-form names through a directory scan of the base library, and that scan
 * sets the flag which wasPdsMemberFound later reads; in the delete, rename and create methods a
 * NativeException is caught and becomes a false result.
 */
package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.RecordIOException;
import com.ibm.recordio.impl.Debug;

/**
 * Adds file operations and allocation attributes to the name handling of DataSetName; equality
 * goes by absolute path, so two instances naming the same data set are equal even when their
 * attributes differ.
 */
public class RecordFile extends DataSetName implements IConstants, IDsorgPs,
        IRecordFile
{
    /**
     * Class id with a revision tag; each method appends its own signature to build the trace id it
     * passes to Debug.
     */
    private static final String CID =
        "com.ibm.recordio.os390nonvsam.RecordFile<$Revision: 1.71 $>";

    /**
     * Within this class only isPdsMemberExisting writes this flag, and only wasPdsMemberFound
     * reads it, so it stays false until exists() has scanned a member-form name.
     */
    protected boolean _pdsMemberFound = false;

    // jrio: for absolute file name
    protected RecordFile(String absoluteFileName)
    {
        // Starts from a record length of 80 and format "FB"; checkForExistingFile below replaces
        // both when the catalog knows the data set.
        super(absoluteFileName, 80, "FB");

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".<init>(String)";
            Debug.entry(id);
        }

        // Runs after the defaults are in place, so catalog values override them; when the data set
        // is not cataloged the defaults stay.
        checkForExistingFile();
        
        if (Debug.isTracing())
        {
            Debug.exit(id);
        }

    }

    // jrio: for separate directory and file name
    protected RecordFile(String dirName, String fileName)
    {
        // Builds the name from directory and file parts with the same 80 and "FB" defaults, then
        // reads catalog attributes the same way as the single-name constructor.
        super(dirName, fileName, 80, "FB", true);

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".<init>(String, String)";
            Debug.entry(id);
        }

        checkForExistingFile();
        
        if (Debug.isTracing())
        {
            Debug.exit(id);
        }

    }

    // call the static routine to check the catalog for information about
    // the dataset.
    private void checkForExistingFile()
    {
        String id = null;

        if (Debug.isTracing())
        {
            id =
                CID + ".checkForExistingFile()";
            Debug.entry(id);
        }

        // One-element arrays act as out-parameters: getDataSetInfo writes the record length and
        // block size into slot 0 and returns the record format.
        int recordLen[] = new int[1];
        int blockSize[] = new int[1];

        String nameToCheck;

        // The catalog holds the partitioned data set rather than its members, so a member name is
        // looked up by its base name and the member takes on its library's attributes.
        if (DataSetName.isPdsMemberName(_nativeName))
            nameToCheck = DataSetName.getBaseName(_nativeName);
        else
            nameToCheck = _nativeName;

        String recFormat =
            DataSetName.getDataSetInfo(nameToCheck, recordLen, blockSize);

        // A null format means no catalog information was found; the current record fields are then
        // left as they were, for example the constructor defaults.
        if (recFormat != null)
        {
            if (Debug.isTracing())
            {
                Debug.println(
                    id,
                    " existing recFormat="
                        + recFormat
                        + " recordLen="
                        + recordLen[0]
                        + " blockSize"
                        + blockSize[0]);

            }
            setInternalRecordInfo(recordLen[0], blockSize[0], recFormat);
        }

        if (Debug.isTracing())
        {
            Debug.exit(id);
        }
    }

    // jrio: for absolute file name
    protected RecordFile(
        String absoluteFileName,
        int recordLength,
        String recordFormat)
        throws IllegalArgumentException
    {
        // Unlike the name-only constructors, this one does no catalog lookup, so the caller's
        // length and format stand even if the data set already exists with other attributes.
        super(absoluteFileName, recordLength, recordFormat);

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".<init>(String,int,String)";
            Debug.println(id);
        }
    }

    // jrio: for separate directory and file name
    RecordFile(
        String dirName,
        String fileName,
        int recordLength,
        String recordFormat)
    {
        // Package-private; like the constructor above, it keeps the caller's attributes and does
        // not consult the catalog.
        super(dirName, fileName, recordLength, recordFormat, true);

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".<init>(String, String, int, String)";
            Debug.println(id);
        }
    }

    //general methods

    public final boolean delete() throws SecurityException
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".delete()";
            Debug.entry(id);
        }

        // The security check runs before any catalog access, so a denied caller gets
        // SecurityException without the data set being touched.
        SecurityManager security = System.getSecurityManager();
        if (security != null)
        {
            security.checkDelete(_securityName);
        }

        // Stays false when the data set does not exist, and no native call is made in that case.
        boolean result = false;

        //*** jrio: would work only of this catalog entry exists
        if (this.exists())
        {
            // Names over 44 characters throw IllegalArgumentException, which is not caught here
            // and so reaches the caller.
            if (_nativeNameLength > 44)
            {
                throw new IllegalArgumentException(
                    "_nativeName=" + _nativeName);
            }

            try
            {
                byte source[] =
                    DataSetName.getByteArrayFromName(
                        _nativeName,
                        _nativeNameLength,
                        44);

                // Passes the shared DataSetName._errorObject and the tracing flag along, as every
                // native call in this class does.
                int return_code =
                    NativeSeqFile.delete(
                        source,
                        DataSetName._errorObject,
                        Debug.isTracing());
                // Only a zero return code counts as success; any other code leaves the result
                // false.
                if (return_code == 0)
                {
                    result = true;
                }
            }
            catch (NativeException ne)
            {
                // A NativeException is logged when tracing is on and otherwise swallowed, so the
                // caller only sees false.
                if (Debug.isTracing())
                {
                    Debug.println(id, "caught ne=" + ne);
                }

            }
        }

        if (Debug.isTracing())
        {
            Debug.exit(id, "result=" + result);
        }
        return result;

    }

    /* @return boolean true if the pathnames of the two file names match
     */
    public final boolean equals(Object obj)
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".equals(" + "Object)";
            Debug.entry(id);
        }

        // Accepts any IRecordFile implementation and compares absolute path strings; null and
        // objects that are not IRecordFile give false.
        boolean equal = false;
        if (obj != null
            && obj instanceof IRecordFile
            && ((IRecordFile) obj).getAbsolutePath().equals(
                this.getAbsolutePath()))
        {
            equal = true;
        }

        if (Debug.isTracing())
        {
            Debug.exit(id);
        }
        return equal;
    }

    public boolean exists() throws SecurityException
    {

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".exists()";
            Debug.entry(id, " _nativeName=" + _nativeName);
        }

        // Read permission on _securityName is checked before the lookup.
        SecurityManager security = System.getSecurityManager();
        if (security != null)
        {
            security.checkRead(_securityName);
        }

        boolean result = false;

        // Member-form names need a directory scan of the base library, because a catalog lookup
        // cannot see members; any other name goes straight to DataSetName.exists.
        if (DataSetName.isPdsMemberName(_nativeName))
        {
            if (isPdsMemberExisting())
                result = true;

        }
        else
        {
            result = DataSetName.exists(_nativeName, -1);
        }

        if (Debug.isTracing())
        {
            Debug.exit(id, " result=" + result);
        }

        return result;
    }

    public final long length()
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".length()";
        }

        // Always -1; no size is computed for data sets here.
        return -1L;

    }

    public final boolean renameTo(IRecordFile dest)
        throws SecurityException
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".renameTo(IRecordFile)";
            Debug.entry(id);
        }

        // Requires write permission on this data set's security name; the destination name is not
        // checked by the security manager.
        SecurityManager security = System.getSecurityManager();
        if (security != null)
        {
            security.checkWrite(_securityName);
        }

        // Stays false unless the native rename returns without throwing; its return value is not
        // examined.
        boolean result = false;

        //*** jrio: would work only of this catalog entry DOES NOT exists
        if (!DataSetName.exists(_nativeName, -2))
        {

            // One copy of the destination path is stripped for the native call, and the second
            // copy keeps the "//" prefix for setInternalName.
            String destNativeFileName = dest.getAbsolutePath();

            String fdestNativeFileName = dest.getAbsolutePath();

            // Adjust filename to remove "//" prefix
            Debug.jrioAssert(destNativeFileName.startsWith("//"));

            // Drops the leading prefix that the assertion above checks for, leaving the bare data
            // set name that is passed to the native rename.
            destNativeFileName =
                destNativeFileName.substring(OS390_PREFIX_LENGTH);
            int destNativeFileNameLength = destNativeFileName.length();

            // Both names must fit in 44 characters; an over-long name throws
            // IllegalArgumentException out of renameTo, since only NativeException is caught.
            if (_nativeNameLength > 44)
                throw new IllegalArgumentException(
                    "_nativeName=" + _nativeName);

            if (destNativeFileNameLength > 44)
                throw new IllegalArgumentException(
                    "destNativeFileName=" + destNativeFileName);

            try
            {
                byte source[] =
                    DataSetName.getByteArrayFromName(
                        _nativeName,
                        _nativeNameLength,
                        44);

                byte dest_source[] =
                    DataSetName.getByteArrayFromName(
                        destNativeFileName,
                        destNativeFileNameLength,
                        44);

                // The two 44-byte name buffers are built the same way as in delete.
                NativeSeqFile.rename(
                    source,
                    dest_source,
                    DataSetName._errorObject,
                    Debug.isTracing());

                if (Debug.isTracing())
                {
                    Debug.println(
                        id,
                        " fdestNativeFileName=" + fdestNativeFileName);
                }
                // jrio: rename the name associated with this instance!.
                setInternalName(fdestNativeFileName);
                result = true;

            }
            catch (NativeException ne)
            {
                // On a native failure the internal name is not changed and false is returned.
                if (Debug.isTracing())
                {
                    Debug.println(id, "caught ne=" + ne);
                }
            }

        }

        return result;
    }

    public final byte[] getDates() throws RecordIOException
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".getDates()";
            Debug.println(id);
        }

        // timestamps are not filled in; an all-zero buffer is returned
        byte[] timestamps = new byte[32];

        return timestamps;

    }

    public final boolean createFile()
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".createFile()";
            Debug.println(id);
        }
        // Uses itself as the model, so createFileLike takes its likeSelf branch and allocates with
        // this instance's current attribute fields.
        return createFileLike(this);
    }

    public final boolean createFileLike(IRecordFile modelFile)
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".createFileLike(IRecordFile)";
            Debug.entry(id, " modelFile=" + modelFile);
        }

        boolean attributesCopied = false;
        boolean likeSelf = false;
        boolean modelUsable = false;
        boolean result = false;
        boolean sourceExists = false;
        boolean targetExists = false;

        // An existing target is never reallocated: attributesCopied stays false and the method
        // returns false.
        targetExists = this.exists();

        if (Debug.isTracing())
        {
            Debug.println(id, " targetExists=" + targetExists);
        }

        try
        {
            if (!targetExists)
            {
                // The public wrapper is unwrapped to its underlying representation, so that the
                // equality test and the instanceof check below see the implementation object.
                if (modelFile instanceof com.ibm.recordio.RecordFile)
                {
                    modelFile = ((com.ibm.recordio.RecordFile) modelFile).getRep();
                }
				// Equal absolute paths mean the model is this data set; its attributes are already
				// in the fields, so nothing is copied.
				if (modelFile.equals(this))
				{
					likeSelf = true;
				}
				

                if (Debug.isTracing())
                {
                    Debug.println(id, " likeSelf=" + likeSelf);
                }

                if (!likeSelf)
                {
                    // Only this package's RecordFile is accepted as a model, and it must exist;
                    // otherwise IllegalArgumentException is thrown, caught below, and the result
                    // is false.
                    if (modelFile instanceof RecordFile)
                    {
                        modelUsable = true;
                    }
                    sourceExists = modelFile.exists();

                    if (Debug.isTracing())
                    {
                        Debug.println(id, " sourceExists=" + sourceExists);
                    }

                    if (modelUsable && sourceExists)
                    {
                        // Copies every attribute the mode string uses, plus the dsp type;
                        // _isBlocked is not copied and keeps this instance's value.
                        _recordFormat = modelFile.getRecordFormat();
                        _recordLength = modelFile.getRecordLength();

                        _blockSize = modelFile.getBlockSize();
                        _allocationType = modelFile.getAllocationType();
                        _primaryAllocation = modelFile.getPrimaryAllocation();
                        _secondaryAllocation =
                            modelFile.getSecondaryAllocation();

                        _dspType = modelFile.getDspType();

                        if (Debug.isTracing())
                        {
                            Debug.entry(
                                id,
                                "copied attributes: _recordFormat="
                                    + _recordFormat
                                    + " _recordLength="
                                    + _recordLength
                                    + "_blockSize="
                                    + _blockSize
                                    + "_allocationType="
                                    + _allocationType
                                    + "_primaryAllocation="
                                    + _primaryAllocation
                                    + "_secondaryAllocation="
                                    + _secondaryAllocation
                                    + "_dspType="
                                    + _dspType);
                        }
                        attributesCopied = true;
                    }
                    else
                    {
                        throw new IllegalArgumentException(
                            "modelFile=" + modelFile);
                    }

                }
                else // likeSelf
                {
                    if (Debug.isTracing())
                    {
                        Debug.entry(
                            id,
                            "DO "
                                + "attributes: _recordFormat="
                                + _recordFormat
                                + " _recordLength="
                                + _recordLength
                                + " _allocationType ="
                                + _allocationType
                                + "_blockSize ="
                                + _blockSize
                                + "_primaryAllocation ="
                                + _primaryAllocation
                                + "_secondaryAllocation ="
                                + _secondaryAllocation
                                + " _dspType ="
                                + _dspType);
                    }
                    attributesCopied = true;
                }

            }

            // Let's create the file with the attributes now.
            if (attributesCopied)
            {
                // For example, length 80, block size 3200, format "FB", blocked, and CYLINDERS
                // with 5 and 2 give "wb,type=record, lrecl=80, blksize=3200, recfm=fb,
                // space=(CYL,(5,2))".
                StringBuffer mode = new StringBuffer("wb,type=record");
                mode.append(", lrecl=").append(_recordLength).append(
                    ", blksize=").append(
                    _blockSize).append(
                    ", recfm=");

                // Only the exact string "FB" maps to f and any other format string maps to v; the
                // b suffix depends only on _isBlocked.
                if (_recordFormat.equals("FB"))
                {
                    mode.append("f");
                }
                else
                {
                    mode.append("v");
                }

                if (_isBlocked)
                    mode.append("b");

                // DEFAULT adds no space clause at all; the three branches below are compared
                // case-sensitively.
                if (!(_allocationType.equals("DEFAULT")))
                {
                    mode.append(", space=");

                    // BLOCKS uses the block size as the unit, so block size 3200 with 10 and 5
                    // gives "(3200,(10,5))".
                    if (_allocationType.equals("BLOCKS"))
                    {
                        mode
                            .append("(")
                            .append(_blockSize)
                            .append(",(")
                            .append(_primaryAllocation)
                            .append(",")
                            .append(_secondaryAllocation)
                            .append("))");
                    }

                    if (_allocationType.equals("CYLINDERS"))
                    {
                        mode
                            .append("(CYL,(")
                            .append(_primaryAllocation)
                            .append(",")
                            .append(_secondaryAllocation)
                            .append("))");
                    }

                    if (_allocationType.equals("TRACKS"))
                    {
                        mode
                            .append("(TRK,(")
                            .append(_primaryAllocation)
                            .append(",")
                            .append(_secondaryAllocation)
                            .append("))");
                    }

                }

                if (Debug.isTracing())
                {
                    Debug.println(id, "mode=" + mode.toString());
                }
            
                // Opening in write mode allocates the new data set; the token is closed at once
                // because only the allocation is needed.
                int token =
                    NativeSeqFile.open(
                        _nativeName,
                        mode.toString(),
                        DataSetName._errorObject,
                        Debug.isTracing());

                if (Debug.isTracing())
                {
          
                    Debug.println(id, "token" + token);
                }
 
                NativeSeqFile.close(
                    token,
                    DataSetName._errorObject,
                    Debug.isTracing());

                // call the static routine to check the catalog for information
                // about the dataset.
                checkForExistingFile();

                // Success means open and close completed without a NativeException, and the fields
                // now hold the catalog entry read back just before.
                result = true;

            }

        }
        catch (IllegalArgumentException e)
        {
            // Rejected models end up here, so createFileLike reports false instead of throwing.
            if (Debug.isTracing())
            {
                Debug.println(id, " caught e=" + e);
            }

        }
        catch (NativeException ne)
        {
            if (Debug.isTracing())
            {
                Debug.println(id, " caught ne=" + ne);
            }
        }

        if (Debug.isTracing())
        {
            Debug.exit(id, " result=" + result);
        }
        return result;

    }

    // this is a skeleton operation mkfile equivalent
    public final boolean omkfileLike(IRecordFile modelFile)
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".omkfileLike(IRecordFile)";
        } //end if

        // Unlike createFileLike, this mode gets no blksize or space clause, so only record length,
        // format and blocking are requested.
        StringBuffer mode = new StringBuffer("wb,type=record");

        byte[] nativeDSNBytes = null;
        int attributes[] = null;
        byte volser[] = null;
        int fileStats[] = null;

        if (Debug.isTracing())
        {
            Debug.entry(id, " modelFile=" + modelFile);
        }

        boolean result = false;

        boolean modelExists = modelFile.exists();
        boolean targetDoesNotExist;

        // When the model is this data set, one lookup answers both questions: the target is absent
        // exactly when the model is.
        if (modelFile.equals(this))
        {
            targetDoesNotExist = !modelExists;
        }
        else
        {
            targetDoesNotExist = !this.exists();
        }
        if (Debug.isTracing())
        {
            Debug.println(
                id,
                " modelExists="
                    + modelExists
                    + "targetDoesNotExist="
                    + targetDoesNotExist);
        }
        try
        {
            if (targetDoesNotExist)
            {
                // An existing model supplies format and length; when the model is missing, this
                // instance's own fields go into the mode.
                if (modelExists)
                {
                    this._recordFormat = modelFile.getRecordFormat();
                    this._recordLength = modelFile.getRecordLength();

                    if (Debug.isTracing())
                    {
                        Debug.entry(
                            id,
                            " _recordFormat="
                                + _recordFormat
                                + " _recordLength="
                                + _recordLength);
                    }
                    if (modelFile instanceof RecordFile)
                    {
                        RecordFile rf = (RecordFile) modelFile;

                        // Blocking comes only from this package's RecordFile, so any other model
                        // leaves _isBlocked unchanged.
                        this._isBlocked = rf.isBlocked();

                        // When DataSetName.exists(..., -2) is true for the model's name,
                        // IllegalArgumentException is thrown and caught below, and nothing is
                        // created.
                        if (DataSetName
                            .exists(rf._nativeName, -2))
                            throw new IllegalArgumentException(
                                "_nativeName=" + this._nativeName);

                        if (DataSetName.isPdsMemberName(rf.getAbsolutePath()))
                        {
                            // PDS member models get no special handling
                        }
                    }
                }

                mode.append(", lrecl=").append(_recordLength).append(", recfm=");

                if (_recordFormat.equals("FB"))
                {
                    mode.append("f");
                }
                else
                {
                    mode.append("v");
                }

                if (_isBlocked)
                    mode.append("b");

                if (Debug.isTracing())
                {
                    Debug.println(id, "mode=" + mode.toString());
                }
                int token =
                    NativeSeqFile.open(
                        _nativeName,
                        mode.toString(),
                        DataSetName._errorObject,
                        Debug.isTracing());

                if (Debug.isTracing())
                {
                    Debug.println(id, "token" + token);
                }
                NativeSeqFile.close(
                    token,
                    DataSetName._errorObject,
                    Debug.isTracing());

                // As in createFileLike, success only means open and close did not throw; no
                // catalog re-read follows, so _blockSize and the allocation fields are not
                // refreshed.
                result = true;

            }

        } //try
        catch (IllegalArgumentException e)
        {
            if (Debug.isTracing())
            {
                Debug.println(id, " caught e=" + e);
            }

        }

        catch (NativeException ne)
        {
            if (Debug.isTracing())
            {
                Debug.println(id, " caught ne=" + ne);
            }
        }

        if (Debug.isTracing())
        {
            Debug.exit(id);
        }

        return result;

    }

    private boolean isPdsMemberExisting()
    {
        String id = null;
        boolean looksLikeMemberName = false;
        if (Debug.isTracing())
        {
            id =
                CID + ".isPdsMemberExisting()";
        }

        boolean result = false;

        byte[] levelName = new byte[8];
        int pdsToken = 0;

        try
        {
            // check that the name has a member name contained in it
            looksLikeMemberName = DataSetName.isPdsMemberName(_nativeName);

            if (Debug.isTracing())
            {
                Debug.println(
                    id,
                    " looksLikeMemberName=" + looksLikeMemberName);
            }
            // test if the basename exists as a PDS
            String basePdsName = DataSetName.getBaseName(_nativeName);

            // The base library must exist before its directory is opened; otherwise the scan is
            // skipped and the result stays false.
            boolean pdsExists =
                DataSetName.exists(basePdsName, -2);

            if (Debug.isTracing())
            {
                Debug.println(id, " pdsExists=" + pdsExists);
            }

            // Member-form names set the flag here from the name's form alone, before the directory
            // is read.
            if (looksLikeMemberName)
            {
                _pdsMemberFound = true;
                if (Debug.isTracing())
                { 
                    Debug.println(id, "looksLikeMemberName sets _pdsMemberFound");
                } 
            }

            if (looksLikeMemberName && pdsExists)
            {
                String memberName =
                    DataSetName.getMemberName(_nativeName);

                String pdsBaseName = DataSetName.getBaseName(_nativeName);

                if (Debug.isTracing())
                {
                    Debug.println(id, " memberName=" + memberName);
                }
                if (Debug.isTracing())
                {
                    Debug.println(id, " pdsBaseName=" + pdsBaseName);
                }

                // Opens the base library for record reading to get a token for listMembers; a
                // token of zero or less skips the search, and the result stays false.
                pdsToken =
                    NativeSeqFile.open(
                        pdsBaseName,
                        "rb, type=record",
                        DataSetName._errorObject,
                        Debug.isTracing());

                if (pdsToken > 0)
                {
                    byte members[] =
                        NativePdsDirectory.listMembers(
                            pdsToken,
                            DataSetName._errorObject,
                            Debug.isTracing());

                    // A null list means no members came back; the library is still closed below.
                    if (members != null)
                    {

                        if (Debug.isTracing())
                        {
                            Debug.println(
                                id,
                                " members.length=" + members.length);
                        }

                        // member names are 8-byte EBCDIC entries
                        Debug.jrioAssert(members.length % 8 == 0);

                        // Each 8 bytes hold one blank-padded name, so 24 bytes give three entries
                        // at offsets 0, 8 and 16.
                        int maxMembers = members.length / 8;
                        if (Debug.isTracing())
                        {
                            Debug.println(id, " maxMembers=" + maxMembers);
                        }

                        String member;
                        for (int i = 0; i < maxMembers; i++)
                        {
                            // copy the bytes
                            member = new String(members, i * 8, 8, "Cp1047");
                            // Decoded from code page 1047, trimmed of padding and compared
                            // exactly, so the match is case-sensitive and getMemberName's form
                            // must agree with the directory's.
                            member = member.trim();

                            if (Debug.isTracing())
                            {
                                Debug.println(
                                    id,
                                    " checking member='" + member + "'");
                            }

                            if (member.equals(memberName))
                            {
                                if (Debug.isTracing())
                                {
                                    Debug.println(
                                        id,
                                        " i="
                                            + i
                                            + " member="
                                            + member);
                                }

                                // The first match ends the scan.
                                result = true;
                                _pdsMemberFound = true;
                                break;
                            }

                        }
                    }

                    // Closed after the scan, whether or not a member matched.
                    NativeSeqFile.close(
                        pdsToken,
                        DataSetName._errorObject,
                        Debug.isTracing());
                }

            }

        } //try

        catch (Exception ne)
        {
            // Any exception, including an unsupported encoding or a native failure, is logged, and
            // the result keeps whatever value it had reached.
            if (Debug.isTracing())
            {
                Debug.println(id, " caught ne=" + ne);
            }
        }

        if (Debug.isTracing())
        {
            Debug.println(id, "result=" + result);
        }
        return result;
    }

    public final boolean wasPdsMemberFound()
    {
        String id = null;
        boolean result = false;

        if (Debug.isTracing())
        {
            id =
                CID + ".wasPdsMemberFound()";
        } // endif

        try
        {
            // Reads the flag that only isPdsMemberExisting writes in this class, so the value
            // depends on an earlier exists() call.
            result = _pdsMemberFound;
        } //try
        catch (Exception ne)
        {
            if (Debug.isTracing())
            {
                Debug.println(id, " caught ne=" + ne);
            }
        }

        if (Debug.isTracing())
        {
            Debug.println(id, "result=" + result);
        }
        return result;

    }

    public final int getBlockSize()
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".getBlockSize()";
            Debug.println(id);

        } //end if

        // Holds the catalog value from checkForExistingFile, a value copied from a model, or
        // whatever setBlockSize stored; createFileLike writes it into blksize and into the BLOCKS
        // space unit.
        return this._blockSize;

    }

    public final void setBlockSize(int blockSize)
    {

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".setBlockSize(int)";
            Debug.println(id);
        } //end if

        if (Debug.isTracing())
        {
            Debug.println(id, " blockSize='" + blockSize + "'");
        } //end if

        // No validation is done; the value goes as-is into the next createFileLike mode string.
        this._blockSize = blockSize;
    }

    public final String getAllocationType()
    {
        String id = null;

        if (Debug.isTracing())
        {
            id =
                CID + ".getAllocationType()";
            Debug.entry(id);
        } //end if

        // createFileLike maps this name to a space clause, and only DEFAULT, BLOCKS, CYLINDERS and
        // TRACKS are recognized there.
        return this._allocationType;
    }

    public final int getPrimaryAllocation()
    {
        String id = null;

        if (Debug.isTracing())
        {
            id =
                CID + ".getPrimaryAllocation()";
            Debug.entry(id);
        } //end if

        return this._primaryAllocation;
    }

    public final int getSecondaryAllocation()
    {
        String id = null;

        if (Debug.isTracing())
        {
            id =
                CID + ".getSecondaryAllocation()";
            Debug.entry(id);
        } //end if

        return this._secondaryAllocation;
    }

    public final void setAllocationType(String allocationType)
    {

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".setAllocationType(String)";
            Debug.entry(id);
        } //end if

        if (Debug.isTracing())
        {
            Debug.println(id, " allocationType='" + allocationType + "'");
        } //end if

        // Stored without validation; the comparison in createFileLike is case-sensitive, so
        // "cylinders" matches none of its branches.
        this._allocationType = allocationType;
    }

    public final void setPrimaryAllocation(int primaryAllocation)
    {

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".setPrimaryAllocation(int)";
            Debug.entry(id);
        } //end if

        if (Debug.isTracing())
        {
            Debug.println(
                id,
                " primaryAllocation='" + primaryAllocation + "'");
        }

        // Becomes the first number in the space clause, such as 5 in "(CYL,(5,2))".
        this._primaryAllocation = primaryAllocation;
    }

    public final void setSecondaryAllocation(int secondaryAllocation)
    {

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".setSecondaryAllocation(int)";
            Debug.entry(id);
        } //end if

        if (Debug.isTracing())
        {
            Debug.println(
                id,
                " secondaryAllocation='"
                    + secondaryAllocation
                    + "'");
        } //end if

        // Becomes the second number in the space clause, such as 2 in "(CYL,(5,2))".
        this._secondaryAllocation = secondaryAllocation;
    }

    public final String getDspType()
    {
        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".getDspType()";
            Debug.entry(id);
        } //end if

        // Copied from a model by createFileLike, but not written into its mode string.
        return this._dspType;
    }

    public final void setDspType(String dspType)
    {

        String id = null;
        if (Debug.isTracing())
        {
            id =
                CID + ".setDspType(String)";
            Debug.entry(id);
        } //end if

        if (Debug.isTracing())
        {
            Debug.println(id, " dspType='" + dspType + "'");
        } //end if

        this._dspType = dspType;
    }

    // STATIC UTILITY METHODS

    // copies a record's bytes into the caller's buffer, at most the shorter
    // of the record length and the caller's length
    static final void copyRecordBytes(
        byte[] recordBytesBuffer,
        int recordOffset,
        int recordLength,
        byte[] callerBytesBuffer,
        int callerOffset,
        int callerLength)
    {
        // For example, a 100-byte record and an 80-byte caller area copy 80 bytes; an 80-byte
        // record into a 100-byte area also copies 80 and leaves the other 20 bytes untouched.
        int maxLenToCopy;
        if (callerLength < recordLength)
        {
            maxLenToCopy = callerLength;
        }
        else
        {
            maxLenToCopy = recordLength;
        }
        // Offsets are not checked here; System.arraycopy throws IndexOutOfBoundsException when
        // either range runs past its array.
        System.arraycopy(
            recordBytesBuffer,
            recordOffset,
            callerBytesBuffer,
            callerOffset,
            maxLenToCopy);

    }

} // RecordFile
