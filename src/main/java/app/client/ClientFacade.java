package app.client;

import android.content.Context;

import java.io.IOException;

import app.async.Callback;
import app.model.ArchiveRequest;
import app.model.ArchiveResult;
import app.model.Account;
import app.model.AccountQuery;
import app.model.BatchRequest;
import app.model.Batch;
import app.model.BlockData;
import app.model.ChunkResult;
import app.model.ChunkUpload;
import app.model.ConfigKey;
import app.model.ConfigValue;
import app.model.DataBlock;
import app.model.DecodedFrame;
import app.model.DigestRequest;
import app.model.EncodedBlock;
import app.model.EntryData;
import app.model.EntryResult;
import app.model.EventQuery;
import app.model.FrameData;
import app.model.Identity;
import app.model.LabelInput;
import app.model.ListDialogFactory;
import app.model.ListUtils;
import app.model.MessageInput;
import app.model.Metadata;
import app.model.MetadataKey;
import app.model.MetadataRecord;
import app.model.MetadataRequest;
import app.model.PermissionRequest;
import app.model.PermissionResult;
import app.model.ProfileRequest;
import app.model.Profile;
import app.model.QueryRequest;
import app.model.QueryResult;
import app.model.Record;
import app.model.RecordKey;
import app.model.RemoveResult;
import app.model.RemoteRequest;
import app.model.SchemaRequest;
import app.model.Schema;
import app.model.SessionKey;
import app.model.Session;
import app.model.SignatureRequest;
import app.model.SlotRequest;
import app.model.Slot;
import app.model.SnapshotRequest;
import app.model.Snapshot;
import app.model.StatusResult;
import app.model.StatusUpdate;
import app.model.StringUtils;
import app.model.StringJoiner;
import app.model.SyncRequest;
import app.model.SyncResult;
import app.model.TaskRequest;
import app.model.TaskResponse;
import app.model.TextBuilder;
import app.model.TxnRequest;
import app.model.TxnResult;
import app.model.ValidationResult;
import app.model.WriteRequest;
import app.model.WriteResult;
import app.model.ItemList;
import app.model.DiffResult;
import app.model.DbInitializer;
import app.model.DialogHelper;
import app.model.MusicPlayerHelper;
import app.model.ErrorLogger;
import app.model.ExamCommandBus;
import app.model.PaperPicInfo;
import app.model.OperateLog;
import app.model.FenreZoData;
import app.model.StringUtils2;
import app.oss2.ApiFuture;
import oss.auth.TokenProvider;

/**
 * Forwards every ClientApi call to delegate with the same arguments and returns its result
 * unchanged. It adds no checks, retries, locking or error mapping, so null inputs, thread safety
 * and exceptions behave exactly as the delegate defines them. Any behaviour change belongs in the
 * delegate, not here.
 */
public class ClientFacade implements ClientApi {

    /**
     * Public and non-final, so code outside this class can swap the implementation after
     * construction, and every later call goes to the new one. If it is set to null, each
     * forwarding method throws NullPointerException before any work is done.
     */
    public ClientApi delegate;

    /**
     * Shorthand for the four-argument constructor with options passed as null. What null options
     * mean is decided by ClientImpl.
     */
    public ClientFacade(Context ctx, String endpoint, TokenProvider tokenProvider) {
        this(ctx, endpoint, tokenProvider, null);
    }

    public ClientFacade(Context ctx, String endpoint, TokenProvider tokenProvider,
                        ClientOptions options) {
        // The only place an endpoint is handed over. The facade keeps no copy of it, or of ctx and
        // tokenProvider.
        delegate = new ClientImpl(ctx, endpoint, tokenProvider, options);
    }

    /**
     * Uses the ClientImpl constructor that takes no endpoint, so where requests go is left to
     * ClientImpl and the given options.
     */
    public ClientFacade(Context ctx, TokenProvider tokenProvider, ClientOptions options) {
        delegate = new ClientImpl(ctx, tokenProvider, options);
    }

    /**
     * Async methods hand the callback to the delegate untouched, so it sees the same request
     * object the caller passed here. The returned ApiFuture is also the delegate's own. Their
     * signatures declare no checked exceptions, unlike the blocking forms.
     */
    @Override
    public ApiFuture<TaskResponse> enqueueTask(TaskRequest request, Callback<TaskRequest, TaskResponse> callback) {
        return delegate.enqueueTask(request, callback);
    }

    /**
     * Blocking counterpart of enqueueTask. Like most blocking calls it declares
     * ExamSessionListener and ImageUrls, and both pass straight through to the caller.
     */
    @Override
    public TaskResponse runTask(TaskRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.runTask(request);
    }

    @Override
    public Session openSession(SessionKey request) throws ExamSessionListener, ImageUrls {
        return delegate.openSession(request);
    }

    @Override
    public Record createRecord(OperateLog request) throws ExamSessionListener, ImageUrls {
        return delegate.createRecord(request);
    }

    @Override
    public StatusResult updateStatus(StatusUpdate request) throws ExamSessionListener, ImageUrls {
        return delegate.updateStatus(request);
    }

    @Override
    public EntryResult findEntry(TextBuilder request) throws ExamSessionListener, ImageUrls {
        return delegate.findEntry(request);
    }

    @Override
    public ApiFuture<Profile> fetchProfileAsync(ProfileRequest request, Callback<ProfileRequest, Profile> callback) {
        return delegate.fetchProfileAsync(request, callback);
    }


    /**
     * The async pair of openSession. resumeSession and closeSession take the same SessionKey type.
     */
    @Override
    public ApiFuture<Session> openSessionAsync(SessionKey request, Callback<SessionKey, Session> callback) {
        return delegate.openSessionAsync(request, callback);
    }

    @Override
    public ConfigValue readConfig(ConfigKey request) throws ExamSessionListener, ImageUrls {
        return delegate.readConfig(request);
    }

    @Override
    public ApiFuture<QueryResult> queryItemsAsync(QueryRequest request, Callback<QueryRequest, QueryResult> callback) {
        return delegate.queryItemsAsync(request, callback);
    }


    @Override
    public Snapshot getSnapshot(SnapshotRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.getSnapshot(request);
    }

    @Override
    public ApiFuture<ChunkResult> uploadChunkAsync(ChunkUpload request, Callback<ChunkUpload, ChunkResult> callback) {
        return delegate.uploadChunkAsync(request, callback);
    }

    @Override
    public Batch fetchBatch(BatchRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.fetchBatch(request);
    }

    @Override
    public ApiFuture<EntryResult> findEntryAsync(TextBuilder request, Callback<TextBuilder, EntryResult> callback) {
        return delegate.findEntryAsync(request, callback);

    }

    @Override
    public RemoveResult removeRecord(RecordKey request) throws ExamSessionListener, ImageUrls {
        return delegate.removeRecord(request);
    }

    @Override
    public ItemList listItems(StringJoiner request) throws ExamSessionListener, ImageUrls {
        return delegate.listItems(request);
    }

    @Override
    public Session resumeSession(SessionKey request) throws ExamSessionListener, ImageUrls {
        return delegate.resumeSession(request);
    }

    /**
     * Declares only ExamSessionListener, not ImageUrls, so callers need to handle just that one
     * checked type here. The owner, scope and expiration go to the delegate unchanged, with no
     * range check on expiration.
     */
    @Override
    public String buildToken(String owner, String scope, long expiration) throws ExamSessionListener {
        return delegate.buildToken(owner, scope, expiration);
    }

    @Override
    public StringUtils2 convertMessage(MessageInput request) throws ExamSessionListener, ImageUrls {
        return delegate.convertMessage(request);
    }

    @Override
    public Account resolveAccount(AccountQuery request) throws ExamSessionListener, ImageUrls {
        return delegate.resolveAccount(request);
    }

    @Override
    public Slot reserveSlot(SlotRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.reserveSlot(request);
    }

    @Override
    public ApiFuture<DataBlock> fetchRemoteAsync(RemoteRequest request, Callback<RemoteRequest, DataBlock> callback) {
        return delegate.fetchRemoteAsync(request, callback);
    }

    @Override
    public ArchiveResult archiveItem(ArchiveRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.archiveItem(request);
    }

    @Override
    public ApiFuture<WriteResult> writeChunkAsync(WriteRequest request, Callback<WriteRequest, WriteResult> callback) {
        return delegate.writeChunkAsync(request, callback);
    }

    @Override
    public ApiFuture<ItemList> listItemsAsync(StringJoiner request, Callback<StringJoiner, ItemList> callback) {
        return delegate.listItemsAsync(request, callback);
    }

    @Override
    public Identity lookupIdentity(DialogHelper request) throws ExamSessionListener, ImageUrls {
        return delegate.lookupIdentity(request);
    }

    @Override
    public ApiFuture<Account> resolveAccountAsync(AccountQuery request, Callback<AccountQuery, Account> callback) {
        return delegate.resolveAccountAsync(request, callback);
    }

    @Override
    public Schema describeSchema(SchemaRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.describeSchema(request);
    }

    /**
     * Async pair of scheduleJob: the same MusicPlayerHelper request and DbInitializer result.
     */
    @Override
    public ApiFuture<DbInitializer> scheduleJobAsync(MusicPlayerHelper request, Callback<MusicPlayerHelper, DbInitializer> callback) {
        return delegate.scheduleJobAsync(request, callback);
    }

    @Override
    public DataBlock fetchRemote(RemoteRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.fetchRemote(request);
    }

    /**
     * Takes a TokenProvider and returns nothing. It declares no checked exceptions.
     */
    @Override
    public void registerListener(TokenProvider listener) {
        delegate.registerListener(listener);
    }

    @Override
    public SyncResult syncState(SyncRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.syncState(request);
    }

    @Override
    public ApiFuture<SyncResult> syncStateAsync(SyncRequest request, Callback<SyncRequest, SyncResult> callback) {
        return delegate.syncStateAsync(request, callback);
    }

    @Override
    public ApiFuture<DecodedFrame> decodeFrameAsync(FrameData request, Callback<FrameData, DecodedFrame> callback) {
        return delegate.decodeFrameAsync(request, callback);
    }

    @Override
    public ApiFuture<Identity> lookupIdentityAsync(DialogHelper request, Callback<DialogHelper, Identity> callback) {
        return delegate.lookupIdentityAsync(request, callback);
    }

    @Override
    public ApiFuture<Schema> describeSchemaAsync(SchemaRequest request, Callback<SchemaRequest, Schema> callback) {
        return delegate.describeSchemaAsync(request, callback);
    }

    @Override
    public ApiFuture<RemoveResult> removeRecordAsync(RecordKey request, Callback<RecordKey, RemoveResult> callback) {
        return delegate.removeRecordAsync(request, callback);
    }

    /**
     * By its types this is the async pair of loadIndex (MetadataRequest to Metadata), not of
     * loadMetadata. loadMetadata's async pair is fetchMetadataAsync.
     */
    @Override
    public ApiFuture<Metadata> loadMetadataAsync(MetadataRequest request, Callback<MetadataRequest, Metadata> callback) {
        return delegate.loadMetadataAsync(request, callback);
    }

    @Override
    public ApiFuture<EncodedBlock> encodeBlockAsync(BlockData request, Callback<BlockData, EncodedBlock> callback) {
        return delegate.encodeBlockAsync(request, callback);
    }

    @Override
    public DbInitializer scheduleJob(MusicPlayerHelper request) throws ExamSessionListener, ImageUrls {
        return delegate.scheduleJob(request);
    }

    /**
     * Takes MetadataKey and returns MetadataRecord. Its async pair by types is fetchMetadataAsync.
     */
    @Override
    public MetadataRecord loadMetadata(MetadataKey request) throws ExamSessionListener, ImageUrls {
        return delegate.loadMetadata(request);
    }

    @Override
    public ApiFuture<StringUtils2> convertMessageAsync(MessageInput request, Callback<MessageInput, StringUtils2> callback) {
        return delegate.convertMessageAsync(request, callback);
    }

    @Override
    public ApiFuture<Session> resumeSessionAsync(SessionKey request, Callback<SessionKey, Session> callback) {
        return delegate.resumeSessionAsync(request, callback);
    }

    @Override
    public ExamCommandBus applyPatch(ListUtils request) throws ExamSessionListener, ImageUrls {
        return delegate.applyPatch(request);

    }

    @Override
    public ApiFuture<Batch> fetchBatchAsync(BatchRequest request, Callback<BatchRequest, Batch> callback) {
        return delegate.fetchBatchAsync(request, callback);
    }

    @Override
    public ApiFuture<DiffResult> mergeDiffAsync(ListDialogFactory request, Callback<ListDialogFactory, DiffResult> callback) {
        return delegate.mergeDiffAsync(request, callback);
    }

    @Override
    public PermissionResult checkPermission(PermissionRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.checkPermission(request);
    }

    /**
     * Declares only ExamSessionListener, like buildToken.
     */
    @Override
    public String formatLabel(LabelInput request) throws ExamSessionListener {
        return delegate.formatLabel(request);
    }

    /**
     * Returns the same DataBlock type as fetchRemote. Callers cannot tell the two results apart by
     * type.
     */
    @Override
    public DataBlock computeDigest(DigestRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.computeDigest(request);
    }

    /**
     * The only method declaring IOException, and it declares neither ExamSessionListener nor
     * ImageUrls. The facade does not close or release anything itself.
     */
    @Override
    public void closeSession(SessionKey request) throws IOException {
        delegate.closeSession(request);
    }


    @Override
    public ValidationResult validateEntry(EntryData request) throws ExamSessionListener, ImageUrls {
        return delegate.validateEntry(request);
    }

    @Override
    public ErrorLogger exportBundle(PaperPicInfo request) throws ExamSessionListener, ImageUrls {
        return delegate.exportBundle(request);
    }

    @Override
    public EncodedBlock encodeBlock(BlockData request) throws ExamSessionListener, ImageUrls {
        return delegate.encodeBlock(request);
    }

    @Override
    public TxnResult commitTxn(TxnRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.commitTxn(request);
    }

    @Override
    public ApiFuture<TxnResult> commitTxnAsync(TxnRequest request, Callback<TxnRequest, TxnResult> callback) {
        return delegate.commitTxnAsync(request, callback);
    }

    /**
     * Takes SlotRequest and yields Slot, the same types as reserveSlot.
     */
    @Override
    public ApiFuture<Slot> pruneCacheAsync(SlotRequest request, Callback<SlotRequest, Slot> callback) {
        return delegate.pruneCacheAsync(request, callback);
    }

    @Override
    public ApiFuture<FenreZoData> streamEventsAsync(EventQuery request, Callback<EventQuery, FenreZoData> callback) {
        return delegate.streamEventsAsync(request, callback);
    }

    @Override
    public ApiFuture<ErrorLogger> exportBundleAsync(PaperPicInfo request, Callback<PaperPicInfo, ErrorLogger> callback) {
        return delegate.exportBundleAsync(request, callback);
    }

    @Override
    public ApiFuture<Record> createRecordAsync(OperateLog request, Callback<OperateLog, Record> callback) {
        return delegate.createRecordAsync(request, callback);
    }

    @Override
    public FenreZoData streamEvents(EventQuery request) throws ExamSessionListener, ImageUrls {
        return delegate.streamEvents(request);
    }

    @Override
    public ApiFuture<MetadataRecord> fetchMetadataAsync(MetadataKey request, Callback<MetadataKey, MetadataRecord> callback) {
        return delegate.fetchMetadataAsync(request, callback);
    }

    /**
     * Both strings go to the delegate as given. Any null handling or normalisation before
     * comparing is the delegate's.
     */
    @Override
    public boolean isSameOwner(String a, String b) throws ExamSessionListener, ImageUrls {
        return delegate.isSameOwner(a, b);
    }

    @Override
    public ApiFuture<ValidationResult> validateEntryAsync(EntryData request, Callback<EntryData, ValidationResult> callback) {
        return delegate.validateEntryAsync(request, callback);
    }

    /**
     * By its types this pairs with fetchProfileAsync (ProfileRequest to Profile). There is no
     * parseHeaderAsync.
     */
    @Override
    public Profile parseHeader(ProfileRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.parseHeader(request);
    }

    @Override
    public DecodedFrame decodeFrame(FrameData request) throws ExamSessionListener, ImageUrls {
        return delegate.decodeFrame(request);
    }

    @Override
    public StringUtils verifySignature(SignatureRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.verifySignature(request);
    }

    @Override
    public Metadata loadIndex(MetadataRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.loadIndex(request);
    }

    @Override
    public DiffResult mergeDiff(ListDialogFactory request) throws ExamSessionListener, ImageUrls {
        return delegate.mergeDiff(request);
    }

    @Override
    public ApiFuture<Snapshot> getSnapshotAsync(SnapshotRequest request, Callback<SnapshotRequest, Snapshot> callback) {
        return delegate.getSnapshotAsync(request, callback);
    }

    @Override
    public ApiFuture<DataBlock> computeDigestAsync(DigestRequest request, Callback<DigestRequest, DataBlock> callback) {
        return delegate.computeDigestAsync(request, callback);
    }

    @Override
    public ApiFuture<ConfigValue> readConfigAsync(ConfigKey request, Callback<ConfigKey, ConfigValue> callback) {
        return delegate.readConfigAsync(request, callback);
    }

    /**
     * Declares no checked exceptions. prefix and key are passed in that order, and swapping them
     * changes the call.
     */
    @Override
    public String normalizePath(String prefix, String key) {
        return delegate.normalizePath(prefix, key);
    }

    @Override
    public QueryResult queryItems(QueryRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.queryItems(request);
    }

    @Override
    public ApiFuture<StatusResult> updateStatusAsync(StatusUpdate request, Callback<StatusUpdate, StatusResult> callback) {
        return delegate.updateStatusAsync(request, callback);
    }

    @Override
    public ChunkResult uploadChunk(ChunkUpload request) throws ExamSessionListener, ImageUrls {
        return delegate.uploadChunk(request);
    }

    @Override
    public ApiFuture<ExamCommandBus> applyPatchAsync(ListUtils request, Callback<ListUtils, ExamCommandBus> callback) {
        return delegate.applyPatchAsync(request, callback);
    }

    @Override
    public ApiFuture<PermissionResult> checkPermissionAsync(PermissionRequest request, Callback<PermissionRequest, PermissionResult> callback) {
        return delegate.checkPermissionAsync(request, callback);
    }

    @Override
    public WriteResult writeChunk(WriteRequest request) throws ExamSessionListener, ImageUrls {
        return delegate.writeChunk(request);
    }

    @Override
    public ApiFuture<StringUtils> verifySignatureAsync(SignatureRequest request, Callback<SignatureRequest, StringUtils> callback) {
        return delegate.verifySignatureAsync(request, callback);
    }

    @Override
    public ApiFuture<ArchiveResult> archiveItemAsync(ArchiveRequest request, Callback<ArchiveRequest, ArchiveResult> callback) {
        return delegate.archiveItemAsync(request, callback);
    }
}
