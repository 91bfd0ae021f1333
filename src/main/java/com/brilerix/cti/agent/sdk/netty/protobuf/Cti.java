/*
 * Defines the wire messages for a Cti agent channel using the protocol-buffers runtime. CtiMessage
 * carries a sequence number, a Type, an agent id, command name, arguments and result, a
 * StatusCode, an event type and an optional nested CallInfo of six strings. Incoming bytes reach
 * each message's private stream constructor through its static PARSER. writeTo and
 * getSerializedSize turn the fields back into bytes and skip any field still at its default.
 * Builders collect values and buildPartial copies them into a new message. The static block at the
 * end builds the descriptors and accessor tables that the messages hand to the runtime for
 * reflective access.
 */
package com.brilerix.cti.agent.sdk.netty.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Holder class with static members only: the two message types, their enums and the descriptor
 * state that the static block at the bottom fills in when the class loads.
 */
public final class Cti {
  /**
   * Private so the holder cannot be instantiated; every member is reached statically.
   */
  private Cti() {}

  /**
   * Casts the full registry to its lite supertype and forwards it, so both overloads always do the
   * same thing.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

   /**
    * Read-only view shared by CtiMessage and CtiMessage.Builder, so callers can read fields from
    * either without knowing which one they hold.
    */
   public interface CtiMessageOrBuilder extends MessageOrBuilder {

    int getSeqNo();

    /**
     * Returns the raw stored enum number, which may lie outside the Type constants when it came
     * from the wire or from setTypeValue; getType maps such numbers to UNRECOGNIZED.
     */
    int getTypeValue();

    CtiMessage.Type getType();

    String getAgentId();

    /**
     * Each string field has a ByteString twin that returns the UTF-8 bytes of the same value;
     * implementations cache whichever form was asked for last.
     */
    ByteString
    getAgentIdBytes();

    String getCommandName();

    ByteString
    getCommandNameBytes();

    String getCommandArgs();

    ByteString
    getCommandArgsBytes();

    String getCommandResult();

    ByteString
    getCommandResultBytes();

    /**
     * Raw status number, kept even when it matches no StatusCode constant; getStatusCode gives the
     * mapped constant.
     */
    int getStatusCodeValue();

    CtiMessage.StatusCode getStatusCode();

    String getEventType();

    ByteString
    getEventTypeBytes();

    /**
     * Tells an absent call_info apart from one that is present but empty; getCallInfo alone
     * cannot, because it returns the default instance in both cases.
     */
    boolean hasCallInfo();

    CtiMessage.CallInfo getCallInfo();

    CtiMessage.CallInfoOrBuilder getCallInfoOrBuilder();
  }

   /**
    * Each instance holds one decoded or built message. Its string fields switch lazily between
    * String and ByteString form, and the serialized size and hash are cached after the first
    * computation.
    */
   public static final class CtiMessage extends
      GeneratedMessageV3 implements
      CtiMessageOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Used by Builder.buildPartial. The base constructor takes the builder's unknown fields, and
     * buildPartial then assigns every declared field directly.
     */
    private CtiMessage(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Sets every field to its default: zero numbers, empty strings and a null call_info. It
     * creates DEFAULT_INSTANCE and is the first step of the stream constructor.
     */
    private CtiMessage() {
      seqNo_ = 0;
      type_ = 0;
      agentId_ = "";
      commandName_ = "";
      commandArgs_ = "";
      commandResult_ = "";
      statusCode_ = 0;
      eventType_ = "";
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Decodes one message from the stream. The loop reads tags until end of input and stores each
     * known field. Unknown tags go into an unknown-field set so they can be written out again
     * unchanged.
     */
    private CtiMessage(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Starts from the defaults, so any field that is absent from the input keeps its zero or
      // empty value.
      this();
      // The registry is rejected up front, before any bytes are consumed, because the nested parse
      // and the unknown-field handling both receive it.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag packs the field number and wire type as (number << 3) | type; readTag returns 0
          // at the end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is (1 << 3) | 0, field 1 as a varint. If the field appears twice, the later
            // value overwrites the earlier one.
            case 8: {

              seqNo_ = input.readInt32();
              break;
            }
            // Tag 16 is field 2 as a varint. The number is stored without checking it against
            // Type, so a value such as 9 is kept and later reads as UNRECOGNIZED.
            case 16: {
              int rawValue = input.readEnum();

              type_ = rawValue;
              break;
            }
            // Tag 26 is (3 << 3) | 2, field 3 as length-delimited bytes. readStringRequireUtf8
            // fails the parse with InvalidProtocolBufferException when the bytes are not valid
            // UTF-8.
            case 26: {
              String s = input.readStringRequireUtf8();

              agentId_ = s;
              break;
            }
            case 34: {
              String s = input.readStringRequireUtf8();

              commandName_ = s;
              break;
            }
            // Tags 34, 42 and 50 follow the same pattern for fields 4 to 6; each later occurrence
            // replaces the earlier string.
            case 42: {
              String s = input.readStringRequireUtf8();

              commandArgs_ = s;
              break;
            }
            case 50: {
              String s = input.readStringRequireUtf8();

              commandResult_ = s;
              break;
            }
            // Tag 56 is field 7 as a varint. As with type, the raw number is kept even when
            // StatusCode has no constant for it.
            case 56: {
              int rawValue = input.readEnum();

              statusCode_ = rawValue;
              break;
            }
            case 66: {
              String s = input.readStringRequireUtf8();

              eventType_ = s;
              break;
            }
            // Tag 74 is (9 << 3) | 2. Unlike the scalars, a repeated call_info is merged: the
            // earlier value is turned into a builder, the new one is merged over it, and non-empty
            // strings from the later copy win.
            case 74: {
              CallInfo.Builder subBuilder = null;
              if (callInfo_ != null) {
                subBuilder = callInfo_.toBuilder();
              }
              callInfo_ = input.readMessage(CallInfo.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(callInfo_);
                callInfo_ = subBuilder.buildPartial();
              }

              break;
            }
            // parseUnknownFieldProto3 stores the field in unknownFields and returns false only
            // when the tag ends the enclosing group, which stops the loop.
            default: {
              if (!parseUnknownFieldProto3(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches this partly filled message to the exception, so Builder.mergeFrom can recover
        // the fields that were read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Any other I/O failure is wrapped in InvalidProtocolBufferException, and the partial
        // message is attached in the same way.
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs in finally, so even a failed parse leaves the partial message with a built
        // unknown-field set instead of a null one.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
      // Returns the descriptor that the outer static block took from the file descriptor at index
      // 0 of its message types.
      return internal_static_com_bee_ops_smokey_CtiMessage_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      // ensureFieldAccessorsInitialized binds the table to the message and builder classes on
      // first use; it resolves accessors by the camel-case names listed in the static block.
      return internal_static_com_bee_ops_smokey_CtiMessage_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              CtiMessage.class, Builder.class);
    }

    /**
     * <pre>
     * Sequence No
     * </pre>
     *
     * <code>int32 seq_no = 1;</code>
     */
    public int getSeqNo() {
      return seqNo_;
    }

    /**
     * Field-number constants are also mixed into hashCode, so changing one changes every computed
     * hash.
     */
    public static final int SEQ_NO_FIELD_NUMBER = 1;
    private int seqNo_;

    public static final int TYPE_FIELD_NUMBER = 2;
    /**
     * Holds the raw enum number rather than a Type, so numbers unknown to this class survive a
     * decode and re-encode.
     */
    private int type_;
    /**
     * <code>.com.bee.ops.smokey.CtiMessage.Type type = 2;</code>
     */
    public int getTypeValue() {
      return type_;
    }
    /**
     * <code>.com.bee.ops.smokey.CtiMessage.Type type = 2;</code>
     */
    public Type getType() {
      // valueOf delegates to forNumber, which returns null for any number outside 0 to 6; e.g.
      // type_ = 9 gives null, so UNRECOGNIZED is returned instead.
      Type result = Type.valueOf(type_);
      return result == null ? Type.UNRECOGNIZED : result;
    }

    public static final int AGENT_ID_FIELD_NUMBER = 3;
    /**
     * Holds either a String or a ByteString. Parsing stores a String; the getters below convert
     * between the forms and write the result back. Because the field is volatile, another thread
     * sees a swapped-in form.
     */
    private volatile Object agentId_;
    /**
     * <code>string agent_id = 3;</code>
     */
    public String getAgentId() {
      // On a ByteString, decodes it as UTF-8 once and caches the String, so later calls return it
      // without decoding again.
      Object ref = agentId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        agentId_ = s;
        return s;
      }
    }
    /**
     * <code>string agent_id = 3;</code>
     */
    public ByteString
        getAgentIdBytes() {
      // The reverse conversion: encodes a String once and caches the ByteString. writeTo and
      // getSerializedSize call this first, so the bytes are encoded a single time.
      Object ref = agentId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        agentId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int COMMAND_NAME_FIELD_NUMBER = 4;
    /**
     * Same dual-form storage as agentId_; the request/response javadoc labels come from the field
     * definitions and are not enforced here.
     */
    private volatile Object commandName_;
    /**
     * <pre>
     *request
     * </pre>
     *
     * <code>string command_name = 4;</code>
     */
    public String getCommandName() {
      Object ref = commandName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        commandName_ = s;
        return s;
      }
    }
    /**
     * <pre>
     *request
     * </pre>
     *
     * <code>string command_name = 4;</code>
     */
    public ByteString
        getCommandNameBytes() {
      Object ref = commandName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        commandName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int COMMAND_ARGS_FIELD_NUMBER = 5;
    /**
     * Same lazy String/ByteString caching as the other string fields; both getters may replace the
     * stored form.
     */
    private volatile Object commandArgs_;
    /**
     * <code>string command_args = 5;</code>
     */
    public String getCommandArgs() {
      Object ref = commandArgs_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        commandArgs_ = s;
        return s;
      }
    }
    /**
     * <code>string command_args = 5;</code>
     */
    public ByteString
        getCommandArgsBytes() {
      Object ref = commandArgs_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        commandArgs_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int COMMAND_RESULT_FIELD_NUMBER = 6;
    /**
     * Stored in the same dual form; nothing here ties it to a particular Type value.
     */
    private volatile Object commandResult_;
    /**
     * <pre>
     *response
     * </pre>
     *
     * <code>string command_result = 6;</code>
     */
    public String getCommandResult() {
      Object ref = commandResult_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        commandResult_ = s;
        return s;
      }
    }
    /**
     * <pre>
     *response
     * </pre>
     *
     * <code>string command_result = 6;</code>
     */
    public ByteString
        getCommandResultBytes() {
      Object ref = commandResult_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        commandResult_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int STATUS_CODE_FIELD_NUMBER = 7;
    /**
     * Raw status number; zero is the default and is never written to the wire.
     */
    private int statusCode_;
    /**
     * <code>.com.bee.ops.smokey.CtiMessage.StatusCode status_code = 7;</code>
     */
    public int getStatusCodeValue() {
      return statusCode_;
    }
    /**
     * <code>.com.bee.ops.smokey.CtiMessage.StatusCode status_code = 7;</code>
     */
    public StatusCode getStatusCode() {
      // Maps the raw number as getType does; e.g. statusCode_ = 3 has no constant, so UNRECOGNIZED
      // is returned.
      StatusCode result = StatusCode.valueOf(statusCode_);
      return result == null ? StatusCode.UNRECOGNIZED : result;
    }

    public static final int EVENT_TYPE_FIELD_NUMBER = 8;
    /**
     * Dual String/ByteString storage like the other string fields.
     */
    private volatile Object eventType_;
    /**
     * <code>string event_type = 8;</code>
     */
    public String getEventType() {
      Object ref = eventType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        eventType_ = s;
        return s;
      }
    }
    /**
     * <code>string event_type = 8;</code>
     */
    public ByteString
        getEventTypeBytes() {
      Object ref = eventType_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        eventType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int CALL_INFO_FIELD_NUMBER = 9;
    /**
     * Null means call_info is absent. It is set only by the stream constructor or by
     * Builder.buildPartial, never after construction.
     */
    private CallInfo callInfo_;
    /**
     * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
     */
    public boolean hasCallInfo() {
      return callInfo_ != null;
    }
    /**
     * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
     */
    public CallInfo getCallInfo() {
      // Returns the shared empty CallInfo when absent, so callers never get null; use hasCallInfo
      // to test presence.
      return callInfo_ == null ? CallInfo.getDefaultInstance() : callInfo_;
    }
    /**
     * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
     */
    public CallInfoOrBuilder getCallInfoOrBuilder() {
      // A built message has no nested builder, so the or-builder view is simply the message
      // itself.
      return getCallInfo();
    }

    /**
     * Cached result: -1 means not yet computed, 1 true and 0 false. There are no required fields,
     * so the check always ends at 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes fields in ascending field-number order, each only when it differs from its default,
     * then re-emits the stored unknown fields. The conditions must match getSerializedSize
     * exactly, or the size written for a nested or delimited message would be wrong.
     */
    @Override
    public void writeTo(CodedOutputStream output)
        throws IOException {
      if (seqNo_ != 0) {
        output.writeInt32(1, seqNo_);
      }
      // INVALID and STATUS_INVALID are 0, so a message whose type is INVALID writes nothing for
      // field 2; a reader then sees the same default.
      if (type_ != Type.INVALID.getNumber()) {
        output.writeEnum(2, type_);
      }
      // Calling getAgentIdBytes caches the ByteString form, so writeString writes those bytes
      // without encoding the String again.
      if (!getAgentIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 3, agentId_);
      }
      if (!getCommandNameBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 4, commandName_);
      }
      if (!getCommandArgsBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 5, commandArgs_);
      }
      if (!getCommandResultBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 6, commandResult_);
      }
      if (statusCode_ != StatusCode.STATUS_INVALID.getNumber()) {
        output.writeEnum(7, statusCode_);
      }
      if (!getEventTypeBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 8, eventType_);
      }
      // Presence, not content, decides: a present but empty CallInfo is written as tag 74 with
      // length 0, so hasCallInfo survives a round trip.
      if (callInfo_ != null) {
        output.writeMessage(9, getCallInfo());
      }
      // Unknown fields from the input are appended after the known ones, so a message passed
      // through unchanged keeps them.
      unknownFields.writeTo(output);
    }

    /**
     * memoizedSize starts at -1. The first call adds up each non-default field. For seq_no = 5 and
     * type CMD_REQ that is 1 tag byte + 1 varint byte for each field, so 4 bytes. The total is
     * cached because the field contents never change after construction.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // A negative seq_no is encoded as a ten-byte varint, so computeInt32Size(1, -1) gives 11
      // bytes rather than 2.
      if (seqNo_ != 0) {
        size += CodedOutputStream
            .computeInt32Size(1, seqNo_);
      }
      if (type_ != Type.INVALID.getNumber()) {
        size += CodedOutputStream
            .computeEnumSize(2, type_);
      }
      if (!getAgentIdBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(3, agentId_);
      }
      if (!getCommandNameBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(4, commandName_);
      }
      if (!getCommandArgsBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(5, commandArgs_);
      }
      if (!getCommandResultBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(6, commandResult_);
      }
      if (statusCode_ != StatusCode.STATUS_INVALID.getNumber()) {
        size += CodedOutputStream
            .computeEnumSize(7, statusCode_);
      }
      if (!getEventTypeBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(8, eventType_);
      }
      // computeMessageSize counts the tag, the length prefix and the nested CallInfo's own cached
      // size.
      if (callInfo_ != null) {
        size += CodedOutputStream
            .computeMessageSize(9, getCallInfo());
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    /**
     * Value equality, field by field. Enum fields compare raw numbers, so two messages with
     * different unknown type numbers are unequal even though both report UNRECOGNIZED.
     * Non-CtiMessage arguments fall back to the base class comparison.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof CtiMessage)) {
        return super.equals(obj);
      }
      CtiMessage other = (CtiMessage) obj;

      boolean result = true;
      result = result && (getSeqNo()
          == other.getSeqNo());
      result = result && type_ == other.type_;
      result = result && getAgentId()
          .equals(other.getAgentId());
      result = result && getCommandName()
          .equals(other.getCommandName());
      result = result && getCommandArgs()
          .equals(other.getCommandArgs());
      result = result && getCommandResult()
          .equals(other.getCommandResult());
      result = result && statusCode_ == other.statusCode_;
      result = result && getEventType()
          .equals(other.getEventType());
      // Presence is compared before content, so an absent call_info and an explicitly set empty
      // CallInfo make the messages unequal.
      result = result && (hasCallInfo() == other.hasCallInfo());
      if (hasCallInfo()) {
        result = result && getCallInfo()
            .equals(other.getCallInfo());
      }
      // Unknown fields take part in equality, so two messages that differ only in fields this
      // class does not know are not equal.
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    /**
     * 0 in memoizedHashCode means not computed yet, so a hash that really works out to 0 is
     * recomputed on every call. The mix starts from the descriptor hash and folds in each field
     * number (times 37) and value (times 53). call_info is mixed in only when present, matching
     * equals.
     */
    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + SEQ_NO_FIELD_NUMBER;
      hash = (53 * hash) + getSeqNo();
      hash = (37 * hash) + TYPE_FIELD_NUMBER;
      hash = (53 * hash) + type_;
      hash = (37 * hash) + AGENT_ID_FIELD_NUMBER;
      hash = (53 * hash) + getAgentId().hashCode();
      hash = (37 * hash) + COMMAND_NAME_FIELD_NUMBER;
      hash = (53 * hash) + getCommandName().hashCode();
      hash = (37 * hash) + COMMAND_ARGS_FIELD_NUMBER;
      hash = (53 * hash) + getCommandArgs().hashCode();
      hash = (37 * hash) + COMMAND_RESULT_FIELD_NUMBER;
      hash = (53 * hash) + getCommandResult().hashCode();
      hash = (37 * hash) + STATUS_CODE_FIELD_NUMBER;
      hash = (53 * hash) + statusCode_;
      hash = (37 * hash) + EVENT_TYPE_FIELD_NUMBER;
      hash = (53 * hash) + getEventType().hashCode();
      if (hasCallInfo()) {
        hash = (37 * hash) + CALL_INFO_FIELD_NUMBER;
        hash = (53 * hash) + getCallInfo().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * The byte-based parseFrom overloads delegate to PARSER and report malformed input as
     * InvalidProtocolBufferException. AbstractParser also checks initialization, which always
     * passes here.
     */
    public static CtiMessage parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static CtiMessage parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CtiMessage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static CtiMessage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CtiMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static CtiMessage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream overloads go through parseWithIOException, which unwraps and rethrows the stream's
     * own IOException instead of the protocol exception.
     */
    public static CtiMessage parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static CtiMessage parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages written
     * with writeDelimitedTo can be read back one by one from the same stream.
     */
    public static CtiMessage parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static CtiMessage parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static CtiMessage parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static CtiMessage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * DEFAULT_INSTANCE.toBuilder returns a fresh empty Builder, since the default instance skips
     * the merge.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts empty and merges the prototype, which copies only its non-default fields and its
     * unknown fields.
     */
    public static Builder newBuilder(CtiMessage prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // The default instance has nothing to copy, so merging is skipped; any other message is
      // merged field by field into a new Builder.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * A builder created with a parent reports its changes to that parent; the runtime uses this
     * when the message is nested inside another builder.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.bee.ops.smokey.CtiMessage}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        CtiMessageOrBuilder {
      /**
       * Same descriptor as CtiMessage.getDescriptor, exposed on the builder for the runtime's
       * reflective access.
       */
      public static final Descriptors.Descriptor
      getDescriptor() {
        return internal_static_com_bee_ops_smokey_CtiMessage_descriptor;
      }

      @Override
      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
        return internal_static_com_bee_ops_smokey_CtiMessage_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                CtiMessage.class, Builder.class);
      }

      /**
       * Field initializers already hold the defaults, so a new builder matches the default
       * instance.
       */
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (CtiMessage.alwaysUseFieldBuilders) {
        }
      }
      /**
       * Resets every field to the values set by the no-argument CtiMessage constructor;
       * super.clear also drops the builder's unknown fields.
       */
      @Override
      public Builder clear() {
        super.clear();
        seqNo_ = 0;

        type_ = 0;

        agentId_ = "";

        commandName_ = "";

        commandArgs_ = "";

        commandResult_ = "";

        statusCode_ = 0;

        eventType_ = "";

        // Both branches drop the call info. When a nested field builder exists it is discarded
        // too, so the next getCallInfoBuilder starts from an empty CallInfo.
        if (callInfoBuilder_ == null) {
          callInfo_ = null;
        } else {
          callInfo_ = null;
          callInfoBuilder_ = null;
        }
        return this;
      }

      @Override
      public Descriptors.Descriptor
      getDescriptorForType() {
        return internal_static_com_bee_ops_smokey_CtiMessage_descriptor;
      }

      @Override
      public CtiMessage getDefaultInstanceForType() {
        return CtiMessage.getDefaultInstance();
      }

      /**
       * Neither message type has required fields, so isInitialized is always true and this never
       * throws; it returns the same result as buildPartial.
       */
      @Override
      public CtiMessage build() {
        CtiMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies field references into a new message. Strings are copied in whichever form (String
       * or ByteString) the builder holds, both immutable, so later builder changes do not reach
       * the built message.
       */
      @Override
      public CtiMessage buildPartial() {
        CtiMessage result = new CtiMessage(this);
        result.seqNo_ = seqNo_;
        result.type_ = type_;
        result.agentId_ = agentId_;
        result.commandName_ = commandName_;
        result.commandArgs_ = commandArgs_;
        result.commandResult_ = commandResult_;
        result.statusCode_ = statusCode_;
        result.eventType_ = eventType_;
        // When call_info is being edited through a nested builder, that builder is built now, so
        // the message gets a snapshot of its current state.
        if (callInfoBuilder_ == null) {
          result.callInfo_ = callInfo_;
        } else {
          result.callInfo_ = callInfoBuilder_.build();
        }
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return (Builder) super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      /**
       * A CtiMessage takes the direct field-by-field path below; any other Message goes through
       * the base class's descriptor-driven merge.
       */
      @Override
      public Builder mergeFrom(Message other) {
        if (other instanceof CtiMessage) {
          return mergeFrom((CtiMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merge rule: a number in other overwrites only when non-zero, a string only when non-empty,
       * and call_info is merged recursively. E.g. builder seqNo 7 and other seqNo 0 leaves 7;
       * other seqNo 3 gives 3. There is no way to copy an explicit default over a set value.
       */
      public Builder mergeFrom(CtiMessage other) {
        // Merging the shared default instance would change nothing, so it returns at once without
        // calling onChanged.
        if (other == CtiMessage.getDefaultInstance()) return this;
        if (other.getSeqNo() != 0) {
          setSeqNo(other.getSeqNo());
        }
        if (other.type_ != 0) {
          setTypeValue(other.getTypeValue());
        }
        if (!other.getAgentId().isEmpty()) {
          // The raw stored object is copied, so a String or ByteString is reused as is without
          // converting between forms.
          agentId_ = other.agentId_;
          onChanged();
        }
        if (!other.getCommandName().isEmpty()) {
          commandName_ = other.commandName_;
          onChanged();
        }
        if (!other.getCommandArgs().isEmpty()) {
          commandArgs_ = other.commandArgs_;
          onChanged();
        }
        if (!other.getCommandResult().isEmpty()) {
          commandResult_ = other.commandResult_;
          onChanged();
        }
        if (other.statusCode_ != 0) {
          setStatusCodeValue(other.getStatusCodeValue());
        }
        if (!other.getEventType().isEmpty()) {
          eventType_ = other.eventType_;
          onChanged();
        }
        // Merges into any existing call info instead of replacing it; see mergeCallInfo.
        if (other.hasCallInfo()) {
          mergeCallInfo(other.getCallInfo());
        }
        // Unknown fields from other are merged into this builder's unknown-field set rather than
        // replacing it.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a whole message, then merges it. If parsing fails, the partial message taken from
       * the exception is still merged in finally before the error is rethrown. The builder then
       * keeps every field that was read before the failure.
       */
      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        CtiMessage parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (CtiMessage) e.getUnfinishedMessage();
          // unwrapIOException returns the underlying IOException when the protocol exception wraps
          // one; otherwise the protocol exception itself is thrown.
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Builder copy of seq_no. Any int is accepted, including negatives, and 0 means unset.
       */
      private int seqNo_ ;
      /**
       * <pre>
       * Sequence No
       * </pre>
       *
       * <code>int32 seq_no = 1;</code>
       */
      public int getSeqNo() {
        return seqNo_;
      }
      /**
       * <pre>
       * Sequence No
       * </pre>
       *
       * <code>int32 seq_no = 1;</code>
       */
      public Builder setSeqNo(int value) {

        seqNo_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       * Sequence No
       * </pre>
       *
       * <code>int32 seq_no = 1;</code>
       */
      public Builder clearSeqNo() {

        seqNo_ = 0;
        onChanged();
        return this;
      }

      /**
       * Raw enum number. setTypeValue stores any int unchecked, while setType only accepts named
       * constants.
       */
      private int type_ = 0;
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.Type type = 2;</code>
       */
      public int getTypeValue() {
        return type_;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.Type type = 2;</code>
       */
      public Builder setTypeValue(int value) {
        // Unknown numbers are kept and written as they are, so a value such as 42 round-trips even
        // though getType reports UNRECOGNIZED.
        type_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.Type type = 2;</code>
       */
      public Type getType() {
        Type result = Type.valueOf(type_);
        return result == null ? Type.UNRECOGNIZED : result;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.Type type = 2;</code>
       */
      public Builder setType(Type value) {
        // Rejects null. Passing UNRECOGNIZED fails too, because its getNumber throws
        // IllegalArgumentException.
        if (value == null) {
          throw new NullPointerException();
        }

        type_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.Type type = 2;</code>
       */
      public Builder clearType() {

        // 0 is INVALID, the default, which writeTo omits from the output.
        type_ = 0;
        onChanged();
        return this;
      }

      /**
       * Builder copy of agent_id, stored as String or ByteString and converted lazily like the
       * message's own field.
       */
      private Object agentId_ = "";
      /**
       * <code>string agent_id = 3;</code>
       */
      public String getAgentId() {
        Object ref = agentId_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          agentId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string agent_id = 3;</code>
       */
      public ByteString
          getAgentIdBytes() {
        Object ref = agentId_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          agentId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string agent_id = 3;</code>
       */
      public Builder setAgentId(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }

        agentId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string agent_id = 3;</code>
       */
      public Builder clearAgentId() {

        // Takes the value from the default instance, which is always the empty string, so writeTo
        // omits the field afterwards.
        agentId_ = getDefaultInstance().getAgentId();
        onChanged();
        return this;
      }
      /**
       * <code>string agent_id = 3;</code>
       */
      public Builder setAgentIdBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Rejects bytes that are not valid UTF-8 here, at set time, so the built message can
        // always decode them back to a String.
        checkByteStringIsUtf8(value);

        agentId_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder copy of command_name, with the same String/ByteString caching and set/clear/bytes
       * rules as agentId_.
       */
      private Object commandName_ = "";
      /**
       * <pre>
       *request
       * </pre>
       *
       * <code>string command_name = 4;</code>
       */
      public String getCommandName() {
        Object ref = commandName_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          commandName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <pre>
       *request
       * </pre>
       *
       * <code>string command_name = 4;</code>
       */
      public ByteString
          getCommandNameBytes() {
        Object ref = commandName_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          commandName_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <pre>
       *request
       * </pre>
       *
       * <code>string command_name = 4;</code>
       */
      public Builder setCommandName(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }

        commandName_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *request
       * </pre>
       *
       * <code>string command_name = 4;</code>
       */
      public Builder clearCommandName() {

        commandName_ = getDefaultInstance().getCommandName();
        onChanged();
        return this;
      }
      /**
       * <pre>
       *request
       * </pre>
       *
       * <code>string command_name = 4;</code>
       */
      public Builder setCommandNameBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Same UTF-8 check as setAgentIdBytes; invalid bytes are refused before they are stored.
        checkByteStringIsUtf8(value);

        commandName_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder copy of command_args, handled exactly like the other builder string fields.
       */
      private Object commandArgs_ = "";
      /**
       * <code>string command_args = 5;</code>
       */
      public String getCommandArgs() {
        Object ref = commandArgs_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          commandArgs_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string command_args = 5;</code>
       */
      public ByteString
          getCommandArgsBytes() {
        Object ref = commandArgs_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          commandArgs_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string command_args = 5;</code>
       */
      public Builder setCommandArgs(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }

        commandArgs_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string command_args = 5;</code>
       */
      public Builder clearCommandArgs() {

        commandArgs_ = getDefaultInstance().getCommandArgs();
        onChanged();
        return this;
      }
      /**
       * <code>string command_args = 5;</code>
       */
      public Builder setCommandArgsBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);

        commandArgs_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder copy of command_result; setting it does not check the type, so any message kind
       * can carry a result.
       */
      private Object commandResult_ = "";
      /**
       * <pre>
       *response
       * </pre>
       *
       * <code>string command_result = 6;</code>
       */
      public String getCommandResult() {
        Object ref = commandResult_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          commandResult_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <pre>
       *response
       * </pre>
       *
       * <code>string command_result = 6;</code>
       */
      public ByteString
          getCommandResultBytes() {
        Object ref = commandResult_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          commandResult_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <pre>
       *response
       * </pre>
       *
       * <code>string command_result = 6;</code>
       */
      public Builder setCommandResult(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }

        commandResult_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *response
       * </pre>
       *
       * <code>string command_result = 6;</code>
       */
      public Builder clearCommandResult() {

        commandResult_ = getDefaultInstance().getCommandResult();
        onChanged();
        return this;
      }
      /**
       * <pre>
       *response
       * </pre>
       *
       * <code>string command_result = 6;</code>
       */
      public Builder setCommandResultBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);

        commandResult_ = value;
        onChanged();
        return this;
      }

      /**
       * Raw status number, accepting unknown values through setStatusCodeValue just as type_ does.
       */
      private int statusCode_ = 0;
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.StatusCode status_code = 7;</code>
       */
      public int getStatusCodeValue() {
        return statusCode_;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.StatusCode status_code = 7;</code>
       */
      public Builder setStatusCodeValue(int value) {
        statusCode_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.StatusCode status_code = 7;</code>
       */
      public StatusCode getStatusCode() {
        StatusCode result = StatusCode.valueOf(statusCode_);
        return result == null ? StatusCode.UNRECOGNIZED : result;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.StatusCode status_code = 7;</code>
       */
      public Builder setStatusCode(StatusCode value) {
        // Null is rejected. UNRECOGNIZED also fails, because getNumber throws for it.
        if (value == null) {
          throw new NullPointerException();
        }

        statusCode_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.StatusCode status_code = 7;</code>
       */
      public Builder clearStatusCode() {

        statusCode_ = 0;
        onChanged();
        return this;
      }

      /**
       * Builder copy of event_type, converted lazily between String and ByteString like the other
       * string fields.
       */
      private Object eventType_ = "";
      /**
       * <code>string event_type = 8;</code>
       */
      public String getEventType() {
        Object ref = eventType_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          eventType_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string event_type = 8;</code>
       */
      public ByteString
          getEventTypeBytes() {
        Object ref = eventType_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          eventType_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string event_type = 8;</code>
       */
      public Builder setEventType(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }

        eventType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string event_type = 8;</code>
       */
      public Builder clearEventType() {

        eventType_ = getDefaultInstance().getEventType();
        onChanged();
        return this;
      }
      /**
       * <code>string event_type = 8;</code>
       */
      public Builder setEventTypeBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);

        eventType_ = value;
        onChanged();
        return this;
      }

      /**
       * Two holders for one field. callInfo_ is used until a nested field builder is created;
       * after that callInfoBuilder_ is authoritative and callInfo_ is kept null, so every accessor
       * checks the builder first.
       */
      private CallInfo callInfo_ = null;
      private SingleFieldBuilderV3<
          CallInfo, CallInfo.Builder, CallInfoOrBuilder> callInfoBuilder_;
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
       */
      public boolean hasCallInfo() {
        // True once a nested builder exists, even if nothing was set through it; calling
        // getCallInfoBuilder alone therefore makes the field present in the built message.
        return callInfoBuilder_ != null || callInfo_ != null;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
       */
      public CallInfo getCallInfo() {
        // Without a nested builder, returns the stored value or the empty default; with one,
        // returns its current built view.
        if (callInfoBuilder_ == null) {
          return callInfo_ == null ? CallInfo.getDefaultInstance() : callInfo_;
        } else {
          return callInfoBuilder_.getMessage();
        }
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
       */
      public Builder setCallInfo(CallInfo value) {
        // Replaces the whole call info. In direct mode null is refused here; in builder mode the
        // value goes to the field builder.
        if (callInfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          callInfo_ = value;
          onChanged();
        } else {
          callInfoBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
       */
      public Builder setCallInfo(
          CallInfo.Builder builderForValue) {
        // Builds the given builder now, so changes made to it afterwards do not affect this
        // message.
        if (callInfoBuilder_ == null) {
          callInfo_ = builderForValue.build();
          onChanged();
        } else {
          callInfoBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
       */
      public Builder mergeCallInfo(CallInfo value) {
        // With an existing value, the two are combined field by field: e.g. stored caller "100"
        // merged with a value that sets only callee "200" keeps caller "100" and adds callee
        // "200". With no existing value, the argument is adopted as is.
        if (callInfoBuilder_ == null) {
          if (callInfo_ != null) {
            callInfo_ =
                CallInfo.newBuilder(callInfo_).mergeFrom(value).buildPartial();
          } else {
            callInfo_ = value;
          }
          onChanged();
        } else {
          callInfoBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
       */
      public Builder clearCallInfo() {
        // Returns the field to absent. In builder mode the nested builder is dropped too, so
        // hasCallInfo becomes false.
        if (callInfoBuilder_ == null) {
          callInfo_ = null;
          onChanged();
        } else {
          callInfo_ = null;
          callInfoBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
       */
      public CallInfo.Builder getCallInfoBuilder() {

        // Marks the builder changed before handing out the nested builder, because the caller may
        // edit through it later without going back through this builder.
        onChanged();
        return getCallInfoFieldBuilder().getBuilder();
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
       */
      public CallInfoOrBuilder getCallInfoOrBuilder() {
        // Returns the live nested builder's view when one exists, avoiding a build; otherwise the
        // stored value or the empty default.
        if (callInfoBuilder_ != null) {
          return callInfoBuilder_.getMessageOrBuilder();
        } else {
          return callInfo_ == null ?
              CallInfo.getDefaultInstance() : callInfo_;
        }
      }
      /**
       * <code>.com.bee.ops.smokey.CtiMessage.CallInfo call_info = 9;</code>
       */
      private SingleFieldBuilderV3<
          CallInfo, CallInfo.Builder, CallInfoOrBuilder>
      getCallInfoFieldBuilder() {
        // Creates the nested builder on first use, seeded with the current value and told to
        // report changes to this builder. callInfo_ is then nulled so the builder is the only
        // source of the value.
        if (callInfoBuilder_ == null) {
          callInfoBuilder_ = new SingleFieldBuilderV3<
              CallInfo, CallInfo.Builder, CallInfoOrBuilder>(
              getCallInfo(),
              getParentForChildren(),
              isClean());
          callInfo_ = null;
        }
        return callInfoBuilder_;
      }
      /**
       * The base setter is replaced by its variant for messages with open enums and no field
       * presence for scalars; unknown fields are kept and written back out.
       */
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFieldsProto3(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

    }

    /**
     * One shared empty message. getDefaultInstance, newBuilder and the merge shortcuts all compare
     * against or start from it.
     */
    private static final CtiMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new CtiMessage();
    }

    public static CtiMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Single parser shared by every parseFrom overload and by nested reads in the outer message;
     * parsePartialFrom runs the stream constructor, and AbstractParser adds the initialization
     * check for the full parse.
     */
    private static final Parser<CtiMessage>
        PARSER = new AbstractParser<CtiMessage>() {
      @Override
      public CtiMessage parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new CtiMessage(input, extensionRegistry);
      }
    };

    public static Parser<CtiMessage> parser() {
      return PARSER;
    }

    @Override
    public Parser<CtiMessage> getParserForType() {
      return PARSER;
    }

    @Override
    public CtiMessage getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Read-only view shared by CallInfo and its Builder; every field is a string, with a
     * ByteString twin for each.
     */
    public interface CallInfoOrBuilder extends
        MessageOrBuilder {


      String getCaller();

      ByteString
      getCallerBytes();

      String getCallee();

      ByteString
      getCalleeBytes();

      String getCallId();

      ByteString
      getCallIdBytes();

      String getUui();

      ByteString
      getUuiBytes();

      String getExt();

      ByteString
      getExtBytes();

      String getUuid();

      ByteString
      getUuidBytes();
    }
     /**
      * Nested call details made only of six string fields. It carries no numbers, enums or
      * sub-messages, so its encoding and merging follow only the string rules.
      */
     public static final class CallInfo extends
        GeneratedMessageV3 implements
        CallInfoOrBuilder {
      private static final long serialVersionUID = 0L;

      private CallInfo(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
      }

      /**
       * Every field starts as the empty string, which is also what an absent field decodes to.
       */
      private CallInfo() {
        caller_ = "";
        callee_ = "";
        callId_ = "";
        uui_ = "";
        ext_ = "";
        uuid_ = "";
      }

      @Override
      public final UnknownFieldSet
      getUnknownFields() {
        return this.unknownFields;
      }

      /**
       * Same decoding loop as CtiMessage, with tags 10, 18, 26, 34, 42 and 50, that is (n << 3) |
       * 2 for fields 1 to 6. Later occurrences overwrite earlier ones, and invalid UTF-8 fails the
       * parse.
       */
      private CallInfo(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                String s = input.readStringRequireUtf8();

                caller_ = s;
                break;
              }
              case 18: {
                String s = input.readStringRequireUtf8();

                callee_ = s;
                break;
              }
              case 26: {
                String s = input.readStringRequireUtf8();

                callId_ = s;
                break;
              }
              case 34: {
                String s = input.readStringRequireUtf8();

                uui_ = s;
                break;
              }
              case 42: {
                String s = input.readStringRequireUtf8();

                ext_ = s;
                break;
              }
              case 50: {
                String s = input.readStringRequireUtf8();

                uuid_ = s;
                break;
              }
              // Unknown tags are kept for re-encoding. Only an end-group tag stops the loop early.
              default: {
                if (!parseUnknownFieldProto3(
                    input, unknownFields, extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // The partial CallInfo is attached so a builder merge can keep the fields read before
          // the failure.
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(
              e).setUnfinishedMessage(this);
        } finally {
          // Runs even after a failure, so the partial message always has a built unknown-field
          // set.
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }

      public static final Descriptors.Descriptor
      getDescriptor() {
        // Taken from the nested types of the CtiMessage descriptor in the outer static block.
        return internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_descriptor;
      }

      @Override
      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
        return internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                CallInfo.class, Builder.class);
      }

       public static final int CALLER_FIELD_NUMBER = 1;
      /**
       * Holds a String or a ByteString and is swapped to whichever form a getter last produced;
       * all six CallInfo string fields work this way.
       */
      private volatile Object caller_;
      /**
       * <pre>
       * 主叫
       * </pre>
       *
       * <code>string caller = 1;</code>
       */
      public String getCaller() {
        // Decodes a stored ByteString once and caches the resulting String for later calls.
        Object ref = caller_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          caller_ = s;
          return s;
        }
      }
      /**
       * <pre>
       * 主叫
       * </pre>
       *
       * <code>string caller = 1;</code>
       */
      public ByteString
          getCallerBytes() {
        // Encodes once and caches the ByteString; writeTo and getSerializedSize rely on this
        // before writing.
        Object ref = caller_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          caller_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      public static final int CALLEE_FIELD_NUMBER = 2;
      private volatile Object callee_;
      /**
       * <pre>
       * 被叫
       * </pre>
       *
       * <code>string callee = 2;</code>
       */
      public String getCallee() {
        Object ref = callee_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          callee_ = s;
          return s;
        }
      }
      /**
       * <pre>
       * 被叫
       * </pre>
       *
       * <code>string callee = 2;</code>
       */
      public ByteString
          getCalleeBytes() {
        Object ref = callee_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          callee_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      public static final int CALL_ID_FIELD_NUMBER = 3;
      /**
       * Stored like the other CallInfo strings; nothing here checks its format or uniqueness.
       */
      private volatile Object callId_;
      /**
       * <code>string call_id = 3;</code>
       */
      public String getCallId() {
        Object ref = callId_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          callId_ = s;
          return s;
        }
      }
      /**
       * <code>string call_id = 3;</code>
       */
      public ByteString
          getCallIdBytes() {
        Object ref = callId_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          callId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      public static final int UUI_FIELD_NUMBER = 4;
      private volatile Object uui_;
      /**
       * <pre>
       * 用户自定义信息
       * </pre>
       *
       * <code>string uui = 4;</code>
       */
      public String getUui() {
        Object ref = uui_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          uui_ = s;
          return s;
        }
      }
      /**
       * <pre>
       * 用户自定义信息
       * </pre>
       *
       * <code>string uui = 4;</code>
       */
      public ByteString
          getUuiBytes() {
        Object ref = uui_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          uui_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      public static final int EXT_FIELD_NUMBER = 5;
      private volatile Object ext_;
      /**
       * <code>string ext = 5;</code>
       */
      public String getExt() {
        Object ref = ext_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          ext_ = s;
          return s;
        }
      }
      /**
       * <code>string ext = 5;</code>
       */
      public ByteString
          getExtBytes() {
        Object ref = ext_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          ext_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      public static final int UUID_FIELD_NUMBER = 6;
      private volatile Object uuid_;
      /**
       * <pre>
       * 呼叫唯一标示
       * </pre>
       *
       * <code>string uuid = 6;</code>
       */
      public String getUuid() {
        Object ref = uuid_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          uuid_ = s;
          return s;
        }
      }
      /**
       * <pre>
       * 呼叫唯一标示
       * </pre>
       *
       * <code>string uuid = 6;</code>
       */
      public ByteString
          getUuidBytes() {
        Object ref = uuid_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          uuid_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      /**
       * No required fields, so the memoized check always settles at 1 (true).
       */
      private byte memoizedIsInitialized = -1;
      @Override
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
      }

      /**
       * Writes each non-empty string in field order, then unknown fields. An all-empty CallInfo
       * therefore writes zero bytes.
       */
      @Override
      public void writeTo(CodedOutputStream output)
          throws IOException {
        if (!getCallerBytes().isEmpty()) {
          GeneratedMessageV3.writeString(output, 1, caller_);
        }
        if (!getCalleeBytes().isEmpty()) {
          GeneratedMessageV3.writeString(output, 2, callee_);
        }
        if (!getCallIdBytes().isEmpty()) {
          GeneratedMessageV3.writeString(output, 3, callId_);
        }
        if (!getUuiBytes().isEmpty()) {
          GeneratedMessageV3.writeString(output, 4, uui_);
        }
        if (!getExtBytes().isEmpty()) {
          GeneratedMessageV3.writeString(output, 5, ext_);
        }
        if (!getUuidBytes().isEmpty()) {
          GeneratedMessageV3.writeString(output, 6, uuid_);
        }
        unknownFields.writeTo(output);
      }

      /**
       * Cached after the first call. E.g. caller "100" alone: 1 tag byte + 1 length byte + 3 data
       * bytes = 5, which is also the length CtiMessage puts before the nested message.
       */
      @Override
      public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!getCallerBytes().isEmpty()) {
          size += GeneratedMessageV3.computeStringSize(1, caller_);
        }
        if (!getCalleeBytes().isEmpty()) {
          size += GeneratedMessageV3.computeStringSize(2, callee_);
        }
        if (!getCallIdBytes().isEmpty()) {
          size += GeneratedMessageV3.computeStringSize(3, callId_);
        }
        if (!getUuiBytes().isEmpty()) {
          size += GeneratedMessageV3.computeStringSize(4, uui_);
        }
        if (!getExtBytes().isEmpty()) {
          size += GeneratedMessageV3.computeStringSize(5, ext_);
        }
        if (!getUuidBytes().isEmpty()) {
          size += GeneratedMessageV3.computeStringSize(6, uuid_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
      }

      /**
       * Compares all six strings and the unknown fields; a non-CallInfo argument falls back to the
       * base class comparison.
       */
      @Override
      public boolean equals(final Object obj) {
        if (obj == this) {
          return true;
        }
        if (!(obj instanceof CallInfo)) {
          return super.equals(obj);
        }
        CallInfo other = (CallInfo) obj;

        boolean result = true;
        result = result && getCaller()
            .equals(other.getCaller());
        result = result && getCallee()
            .equals(other.getCallee());
        result = result && getCallId()
            .equals(other.getCallId());
        result = result && getUui()
            .equals(other.getUui());
        result = result && getExt()
            .equals(other.getExt());
        result = result && getUuid()
            .equals(other.getUuid());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
      }

      /**
       * Same memoized mixing as CtiMessage.hashCode, and it is recomputed whenever the result is
       * 0. Every field is always mixed in, since none has presence.
       */
      @Override
      public int hashCode() {
        if (memoizedHashCode != 0) {
          return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + CALLER_FIELD_NUMBER;
        hash = (53 * hash) + getCaller().hashCode();
        hash = (37 * hash) + CALLEE_FIELD_NUMBER;
        hash = (53 * hash) + getCallee().hashCode();
        hash = (37 * hash) + CALL_ID_FIELD_NUMBER;
        hash = (53 * hash) + getCallId().hashCode();
        hash = (37 * hash) + UUI_FIELD_NUMBER;
        hash = (53 * hash) + getUui().hashCode();
        hash = (37 * hash) + EXT_FIELD_NUMBER;
        hash = (53 * hash) + getExt().hashCode();
        hash = (37 * hash) + UUID_FIELD_NUMBER;
        hash = (53 * hash) + getUuid().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
      }

      /**
       * Parse overloads mirror the CtiMessage ones and all go through this class's PARSER.
       */
      public static CallInfo parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static CallInfo parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static CallInfo parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static CallInfo parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static CallInfo parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static CallInfo parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static CallInfo parseFrom(InputStream input)
          throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
      }
      public static CallInfo parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
      }
      public static CallInfo parseDelimitedFrom(InputStream input)
          throws IOException {
        return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
      }
      public static CallInfo parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }
      public static CallInfo parseFrom(
          CodedInputStream input)
          throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
      }
      public static CallInfo parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
      }

      @Override
      public Builder newBuilderForType() { return newBuilder(); }
      /**
       * Starts from the shared empty instance, which yields a fresh empty Builder.
       */
      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }
      public static Builder newBuilder(CallInfo prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }
      @Override
      public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
      }

      @Override
      protected Builder newBuilderForType(
          BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Protobuf type {@code com.bee.ops.smokey.CtiMessage.CallInfo}
       */
      public static final class Builder extends
          GeneratedMessageV3.Builder<Builder> implements
          CallInfoOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
          return internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
          return internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  CallInfo.class, Builder.class);
        }

        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(
            BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
          if (CallInfo.alwaysUseFieldBuilders) {
          }
        }
        /**
         * Resets all six strings to empty; super.clear drops the unknown fields.
         */
        @Override
        public Builder clear() {
          super.clear();
          caller_ = "";

          callee_ = "";

          callId_ = "";

          uui_ = "";

          ext_ = "";

          uuid_ = "";

          return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
          return internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_descriptor;
        }

        @Override
        public CallInfo getDefaultInstanceForType() {
          return CallInfo.getDefaultInstance();
        }

        /**
         * isInitialized always returns true here, so build never throws.
         */
        @Override
        public CallInfo build() {
          CallInfo result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        /**
         * Copies the six references in whichever String or ByteString form the builder holds.
         */
        @Override
        public CallInfo buildPartial() {
          CallInfo result = new CallInfo(this);
          result.caller_ = caller_;
          result.callee_ = callee_;
          result.callId_ = callId_;
          result.uui_ = uui_;
          result.ext_ = ext_;
          result.uuid_ = uuid_;
          onBuilt();
          return result;
        }

        @Override
        public Builder clone() {
          return (Builder) super.clone();
        }
        @Override
        public Builder setField(
            Descriptors.FieldDescriptor field,
            Object value) {
          return (Builder) super.setField(field, value);
        }
        @Override
        public Builder clearField(
            Descriptors.FieldDescriptor field) {
          return (Builder) super.clearField(field);
        }
        @Override
        public Builder clearOneof(
            Descriptors.OneofDescriptor oneof) {
          return (Builder) super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
            Descriptors.FieldDescriptor field,
            int index, Object value) {
          return (Builder) super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
            Descriptors.FieldDescriptor field,
            Object value) {
          return (Builder) super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
          if (other instanceof CallInfo) {
            return mergeFrom((CallInfo)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        /**
         * Only non-empty strings in other overwrite; e.g. merging a value with caller "" keeps
         * this builder's caller. The default instance shortcut skips all work.
         */
        public Builder mergeFrom(CallInfo other) {
          if (other == CallInfo.getDefaultInstance()) return this;
          if (!other.getCaller().isEmpty()) {
            caller_ = other.caller_;
            onChanged();
          }
          if (!other.getCallee().isEmpty()) {
            callee_ = other.callee_;
            onChanged();
          }
          if (!other.getCallId().isEmpty()) {
            callId_ = other.callId_;
            onChanged();
          }
          if (!other.getUui().isEmpty()) {
            uui_ = other.uui_;
            onChanged();
          }
          if (!other.getExt().isEmpty()) {
            ext_ = other.ext_;
            onChanged();
          }
          if (!other.getUuid().isEmpty()) {
            uuid_ = other.uuid_;
            onChanged();
          }
          this.mergeUnknownFields(other.unknownFields);
          onChanged();
          return this;
        }

        @Override
        public final boolean isInitialized() {
          return true;
        }

        /**
         * On a parse failure, the partial CallInfo is still merged before the exception
         * propagates, so fields read before the error stay in the builder.
         */
        @Override
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          CallInfo parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (CallInfo) e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }

        /**
         * Builder copy of caller; the getters, setters and clear methods below follow the same
         * pattern for all six CallInfo fields.
         */
        private Object caller_ = "";
        /**
         * <pre>
         * 主叫
         * </pre>
         *
         * <code>string caller = 1;</code>
         */
        public String getCaller() {
          Object ref = caller_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            caller_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        /**
         * <pre>
         * 主叫
         * </pre>
         *
         * <code>string caller = 1;</code>
         */
        public ByteString
            getCallerBytes() {
          Object ref = caller_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                (String) ref);
            caller_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        /**
         * <pre>
         * 主叫
         * </pre>
         *
         * <code>string caller = 1;</code>
         */
        public Builder setCaller(
            String value) {
          if (value == null) {
            throw new NullPointerException();
          }

          caller_ = value;
          onChanged();
          return this;
        }
        /**
         * <pre>
         * 主叫
         * </pre>
         *
         * <code>string caller = 1;</code>
         */
        public Builder clearCaller() {

          // The default instance's caller is always the empty string, so clearing makes writeTo
          // omit the field.
          caller_ = getDefaultInstance().getCaller();
          onChanged();
          return this;
        }
        /**
         * <pre>
         * 主叫
         * </pre>
         *
         * <code>string caller = 1;</code>
         */
        public Builder setCallerBytes(
            ByteString value) {
          if (value == null) {
            throw new NullPointerException();
          }
          // Invalid UTF-8 is refused at set time, so getCaller can always decode the stored bytes.
          checkByteStringIsUtf8(value);

          caller_ = value;
          onChanged();
          return this;
        }

        /**
         * Builder copy of callee, following the same String/ByteString caching as caller_.
         */
        private Object callee_ = "";
        /**
         * <pre>
         * 被叫
         * </pre>
         *
         * <code>string callee = 2;</code>
         */
        public String getCallee() {
          Object ref = callee_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            callee_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        /**
         * <pre>
         * 被叫
         * </pre>
         *
         * <code>string callee = 2;</code>
         */
        public ByteString
            getCalleeBytes() {
          Object ref = callee_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                (String) ref);
            callee_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        /**
         * <pre>
         * 被叫
         * </pre>
         *
         * <code>string callee = 2;</code>
         */
        public Builder setCallee(
            String value) {
          if (value == null) {
            throw new NullPointerException();
          }

          callee_ = value;
          onChanged();
          return this;
        }
        /**
         * <pre>
         * 被叫
         * </pre>
         *
         * <code>string callee = 2;</code>
         */
        public Builder clearCallee() {

          callee_ = getDefaultInstance().getCallee();
          onChanged();
          return this;
        }
        /**
         * <pre>
         * 被叫
         * </pre>
         *
         * <code>string callee = 2;</code>
         */
        public Builder setCalleeBytes(
            ByteString value) {
          if (value == null) {
            throw new NullPointerException();
          }
          checkByteStringIsUtf8(value);

          callee_ = value;
          onChanged();
          return this;
        }

        /**
         * Builder copy of call_id; the content is not validated beyond the UTF-8 check on
         * setCallIdBytes.
         */
        private Object callId_ = "";
        /**
         * <code>string call_id = 3;</code>
         */
        public String getCallId() {
          Object ref = callId_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            callId_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        /**
         * <code>string call_id = 3;</code>
         */
        public ByteString
            getCallIdBytes() {
          Object ref = callId_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                (String) ref);
            callId_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        /**
         * <code>string call_id = 3;</code>
         */
        public Builder setCallId(
            String value) {
          if (value == null) {
            throw new NullPointerException();
          }

          callId_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>string call_id = 3;</code>
         */
        public Builder clearCallId() {

          callId_ = getDefaultInstance().getCallId();
          onChanged();
          return this;
        }
        /**
         * <code>string call_id = 3;</code>
         */
        public Builder setCallIdBytes(
            ByteString value) {
          if (value == null) {
            throw new NullPointerException();
          }
          checkByteStringIsUtf8(value);

          callId_ = value;
          onChanged();
          return this;
        }

        /**
         * Builder copy of uui; any UTF-8 text is accepted, including the empty string, which means
         * unset.
         */
        private Object uui_ = "";
        /**
         * <pre>
         * 用户自定义信息
         * </pre>
         *
         * <code>string uui = 4;</code>
         */
        public String getUui() {
          Object ref = uui_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            uui_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        /**
         * <pre>
         * 用户自定义信息
         * </pre>
         *
         * <code>string uui = 4;</code>
         */
        public ByteString
            getUuiBytes() {
          Object ref = uui_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                (String) ref);
            uui_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        /**
         * <pre>
         * 用户自定义信息
         * </pre>
         *
         * <code>string uui = 4;</code>
         */
        public Builder setUui(
            String value) {
          if (value == null) {
            throw new NullPointerException();
          }

          uui_ = value;
          onChanged();
          return this;
        }
        /**
         * <pre>
         * 用户自定义信息
         * </pre>
         *
         * <code>string uui = 4;</code>
         */
        public Builder clearUui() {

          uui_ = getDefaultInstance().getUui();
          onChanged();
          return this;
        }
        /**
         * <pre>
         * 用户自定义信息
         * </pre>
         *
         * <code>string uui = 4;</code>
         */
        public Builder setUuiBytes(
            ByteString value) {
          if (value == null) {
            throw new NullPointerException();
          }
          checkByteStringIsUtf8(value);

          uui_ = value;
          onChanged();
          return this;
        }

        /**
         * Builder copy of ext, stored and converted like the other CallInfo string fields.
         */
        private Object ext_ = "";
        /**
         * <code>string ext = 5;</code>
         */
        public String getExt() {
          Object ref = ext_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            ext_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        /**
         * <code>string ext = 5;</code>
         */
        public ByteString
            getExtBytes() {
          Object ref = ext_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                (String) ref);
            ext_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        /**
         * <code>string ext = 5;</code>
         */
        public Builder setExt(
            String value) {
          if (value == null) {
            throw new NullPointerException();
          }

          ext_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>string ext = 5;</code>
         */
        public Builder clearExt() {

          ext_ = getDefaultInstance().getExt();
          onChanged();
          return this;
        }
        /**
         * <code>string ext = 5;</code>
         */
        public Builder setExtBytes(
            ByteString value) {
          if (value == null) {
            throw new NullPointerException();
          }
          checkByteStringIsUtf8(value);

          ext_ = value;
          onChanged();
          return this;
        }

        /**
         * Builder copy of uuid; nothing here checks its format.
         */
        private Object uuid_ = "";
        /**
         * <pre>
         * 呼叫唯一标示
         * </pre>
         *
         * <code>string uuid = 6;</code>
         */
        public String getUuid() {
          Object ref = uuid_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            uuid_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        /**
         * <pre>
         * 呼叫唯一标示
         * </pre>
         *
         * <code>string uuid = 6;</code>
         */
        public ByteString
            getUuidBytes() {
          Object ref = uuid_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                (String) ref);
            uuid_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        /**
         * <pre>
         * 呼叫唯一标示
         * </pre>
         *
         * <code>string uuid = 6;</code>
         */
        public Builder setUuid(
            String value) {
          if (value == null) {
            throw new NullPointerException();
          }

          uuid_ = value;
          onChanged();
          return this;
        }
        /**
         * <pre>
         * 呼叫唯一标示
         * </pre>
         *
         * <code>string uuid = 6;</code>
         */
        public Builder clearUuid() {

          uuid_ = getDefaultInstance().getUuid();
          onChanged();
          return this;
        }
        /**
         * <pre>
         * 呼叫唯一标示
         * </pre>
         *
         * <code>string uuid = 6;</code>
         */
        public Builder setUuidBytes(
            ByteString value) {
          if (value == null) {
            throw new NullPointerException();
          }
          checkByteStringIsUtf8(value);

          uuid_ = value;
          onChanged();
          return this;
        }
        /**
         * Unknown fields are replaced using the same variant as the outer builder, so they are
         * kept for re-encoding.
         */
        @Override
        public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
          return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
          return super.mergeUnknownFields(unknownFields);
        }

      }

      /**
       * Shared empty CallInfo, returned by CtiMessage.getCallInfo whenever call_info is absent.
       */
      private static final CallInfo DEFAULT_INSTANCE;
      static {
        DEFAULT_INSTANCE = new CallInfo();
      }

      public static CallInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      /**
       * Parser for the nested type; CtiMessage's stream constructor calls it through
       * CallInfo.parser() for tag 74.
       */
      private static final Parser<CallInfo>
          PARSER = new AbstractParser<CallInfo>() {
        @Override
        public CallInfo parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return new CallInfo(input, extensionRegistry);
        }
      };

      public static Parser<CallInfo> parser() {
        return PARSER;
      }

      @Override
      public Parser<CallInfo> getParserForType() {
        return PARSER;
      }

      @Override
      public CallInfo getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
      }

    }

    /**
     * Protobuf enum {@code com.bee.ops.smokey.CtiMessage.Type}
     */
    public enum Type
        implements ProtocolMessageEnum {
      /**
       * <code>INVALID = 0;</code>
       */
      INVALID(0),
      /**
       * <code>HEARTBEAT = 1;</code>
       */
      HEARTBEAT(1),
      /**
       * <pre>
       * Request
       * </pre>
       *
       * <code>CMD_REQ = 2;</code>
       */
      CMD_REQ(2),
      /**
       * <pre>
       * Response
       * </pre>
       *
       * <code>CMD_RESP = 3;</code>
       */
      CMD_RESP(3),
      /**
       * <pre>
       * Event
       * </pre>
       *
       * <code>EVT_NOTI = 4;</code>
       */
      EVT_NOTI(4),
      /**
       * <pre>
       * Auth Req
       * </pre>
       *
       * <code>AUTH_REQ = 5;</code>
       */
      AUTH_REQ(5),
      /**
       * <code>AUTH_RESP = 6;</code>
       */
      AUTH_RESP(6),
      /**
       * Stands for any number read from the wire or set by number that matches no constant above.
       * It has no number of its own, so getNumber refuses it.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>INVALID = 0;</code>
       */
      public static final int INVALID_VALUE = 0;
      /**
       * <code>HEARTBEAT = 1;</code>
       */
      public static final int HEARTBEAT_VALUE = 1;
      /**
       * <pre>
       * Request
       * </pre>
       *
       * <code>CMD_REQ = 2;</code>
       */
      public static final int CMD_REQ_VALUE = 2;
      /**
       * <pre>
       * Response
       * </pre>
       *
       * <code>CMD_RESP = 3;</code>
       */
      public static final int CMD_RESP_VALUE = 3;
      /**
       * <pre>
       * Event
       * </pre>
       *
       * <code>EVT_NOTI = 4;</code>
       */
      public static final int EVT_NOTI_VALUE = 4;
      /**
       * <pre>
       * Auth Req
       * </pre>
       *
       * <code>AUTH_REQ = 5;</code>
       */
      public static final int AUTH_REQ_VALUE = 5;
      /**
       * <code>AUTH_RESP = 6;</code>
       */
      public static final int AUTH_RESP_VALUE = 6;


      /**
       * Throws for UNRECOGNIZED; setType and any other caller that needs a number must avoid
       * passing it.
       */
      public final int getNumber() {
        if (this == UNRECOGNIZED) {
          throw new IllegalArgumentException(
              "Can't get the number of an unknown enum value.");
        }
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static Type valueOf(int value) {
        // Kept for older callers; behaves exactly like forNumber, including returning null for
        // unknown numbers.
        return forNumber(value);
      }

      /**
       * Maps 0 to 6 onto the named constants and returns null otherwise; e.g. 7 gives null. The
       * getters turn that null into UNRECOGNIZED.
       */
      public static Type forNumber(int value) {
        switch (value) {
          case 0: return INVALID;
          case 1: return HEARTBEAT;
          case 2: return CMD_REQ;
          case 3: return CMD_RESP;
          case 4: return EVT_NOTI;
          case 5: return AUTH_REQ;
          case 6: return AUTH_RESP;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<Type>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lookup the runtime uses to turn wire numbers into constants; it shares forNumber's null
       * result for unknown numbers.
       */
      private static final Internal.EnumLiteMap<
          Type> internalValueMap =
            new Internal.EnumLiteMap<Type>() {
              @Override
              public Type findValueByNumber(int number) {
                return Type.forNumber(number);
              }
            };

      /**
       * Indexes the descriptor's value list by ordinal(), so the declaration order of the named
       * constants must match the value order in the descriptor.
       */
      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(ordinal());
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        // Type is taken as enum type 0 of CtiMessage, so that index must stay in step with
        // StatusCode at index 1.
        return CtiMessage.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Cached once because values() returns a new copy on every call.
       */
      private static final Type[] VALUES = values();

      /**
       * Rejects a descriptor from another enum type. An index of -1 maps to UNRECOGNIZED; any
       * other index selects VALUES at that index.
       */
      public static Type valueOf(
          Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
              "EnumValueDescriptor is not for this type.");
        }
        if (desc.getIndex() == -1) {
          return UNRECOGNIZED;
        }
        return VALUES[desc.getIndex()];
      }

      /**
       * Wire number of the constant, read by getNumber and -1 for UNRECOGNIZED.
       */
      private final int value;

      private Type(int value) {
        this.value = value;
      }

    }

    /**
     * Protobuf enum {@code com.bee.ops.smokey.CtiMessage.StatusCode}
     */
    public enum StatusCode
        implements ProtocolMessageEnum {
      /**
       * <code>STATUS_INVALID = 0;</code>
       */
      STATUS_INVALID(0),
      /**
       * <code>STATUS_OK = 1;</code>
       */
      STATUS_OK(1),
      /**
       * <code>STATUS_FAIL = 2;</code>
       */
      STATUS_FAIL(2),
      /**
       * Covers any status number other than 0, 1 or 2; getNumber throws for it.
       */
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>STATUS_INVALID = 0;</code>
       */
      public static final int STATUS_INVALID_VALUE = 0;
      /**
       * <code>STATUS_OK = 1;</code>
       */
      public static final int STATUS_OK_VALUE = 1;
      /**
       * <code>STATUS_FAIL = 2;</code>
       */
      public static final int STATUS_FAIL_VALUE = 2;


      /**
       * Same rule as Type.getNumber: only named constants have a number.
       */
      public final int getNumber() {
        if (this == UNRECOGNIZED) {
          throw new IllegalArgumentException(
              "Can't get the number of an unknown enum value.");
        }
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static StatusCode valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null for numbers other than 0, 1 or 2; e.g. 3 gives null, which getStatusCode
       * turns into UNRECOGNIZED.
       */
      public static StatusCode forNumber(int value) {
        switch (value) {
          case 0: return STATUS_INVALID;
          case 1: return STATUS_OK;
          case 2: return STATUS_FAIL;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<StatusCode>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          StatusCode> internalValueMap =
            new Internal.EnumLiteMap<StatusCode>() {
              @Override
              public StatusCode findValueByNumber(int number) {
                return StatusCode.forNumber(number);
              }
            };

      /**
       * Ordinal-based lookup, so the order of the named constants must match the descriptor's
       * value list.
       */
      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(ordinal());
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        // StatusCode is enum type 1 of CtiMessage, directly after Type.
        return CtiMessage.getDescriptor().getEnumTypes().get(1);
      }

      private static final StatusCode[] VALUES = values();

      /**
       * Same descriptor checks as Type.valueOf, indexed into this enum's cached VALUES.
       */
      public static StatusCode valueOf(
          Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
              "EnumValueDescriptor is not for this type.");
        }
        if (desc.getIndex() == -1) {
          return UNRECOGNIZED;
        }
        return VALUES[desc.getIndex()];
      }

      /**
       * Wire number of the status constant; -1 only for UNRECOGNIZED.
       */
      private final int value;

      private StatusCode(int value) {
        this.value = value;
      }

    }

  }

  /**
   * Descriptor and accessor-table holders for both messages. They are filled once by the static
   * block below, which must run before any message uses them.
   */
  private static final Descriptors.Descriptor
    internal_static_com_bee_ops_smokey_CtiMessage_descriptor;
  private static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_com_bee_ops_smokey_CtiMessage_fieldAccessorTable;
  private static final Descriptors.Descriptor
    internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_descriptor;
  private static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_fieldAccessorTable;

  /**
   * File-level descriptor; the enum and message descriptors are all reached from it by index.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final because it is assigned inside the assigner callback rather than directly in the
   * static block.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the schema split into string pieces. It is passed unread to the runtime,
    // which parses it into the file descriptor.
    String[] descriptorData = {
      "\n\tCti.proto\022\022com.bee.ops.smokey\"\306\004\n\nCtiM" +
      "essage\022\016\n\006seq_no\030\001 \001(\005\0221\n\004type\030\002 \001(\0162#.c" +
      "om.bee.ops.smokey.CtiMessage.Type\022\020\n\010age" +
      "nt_id\030\003 \001(\t\022\024\n\014command_name\030\004 \001(\t\022\024\n\014com" +
      "mand_args\030\005 \001(\t\022\026\n\016command_result\030\006 \001(\t\022" +
      ">\n\013status_code\030\007 \001(\0162).com.bee.ops.smokey" +
      ".CtiMessage.StatusCode\022\022\n\nevent_type\030\010 \001" +
      "(\t\022:\n\tcall_info\030\t \001(\0132\'.com.bee.ops.smok" +
      "ey.CtiMessage.CallInfo\032c\n\010CallInfo\022\016\n\006ca" +
      "ller\030\001 \001(\t\022\016\n\006callee\030\002 \001(\t\022\017\n\007call_id\030\003" +
      " \001(\t\022\013\n\003uui\030\004 \001(\t\022\013\n\003ext\030\005 \001(\t\022\014\n\004uuid\030\006" +
      " \001(\t\"h\n\004Type\022\013\n\007INVALID\020\000\022\r\n\tHEARTBEAT\020\001" +
      "\022\013\n\007CMD_REQ\020\002\022\014\n\010CMD_RESP\020\003\022\014\n\010EVT_NOTI\020" +
      "\004\022\014\n\010AUTH_REQ\020\005\022\r\n\tAUTH_RESP\020\006\"@\n\nStatus" +
      "Code\022\022\n\016STATUS_INVALID\020\000\022\r\n\tSTATUS_OK\020\001\022" +
      "\017\n\013STATUS_FAIL\020\002B\'\n%com.bee.ops.smokey.a" +
      "es.netty.protocolb\006proto3"
    };
    // The runtime calls this with the built root descriptor. Storing it makes getDescriptor work
    // for the index lookups that follow, and returning null means no extensions need registering.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // Builds the file descriptor with an empty dependency array, so the schema relies on no other
    // descriptor files.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    // Message type 0 is taken as CtiMessage; the nested CallInfo and both enums are then found
    // beneath it by index.
    internal_static_com_bee_ops_smokey_CtiMessage_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names must list the fields in declaration order and match the accessor names, e.g. SeqNo
    // maps to getSeqNo and setSeqNo, because the table resolves methods from them reflectively.
    internal_static_com_bee_ops_smokey_CtiMessage_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_bee_ops_smokey_CtiMessage_descriptor,
        new String[] { "SeqNo", "Type", "AgentId", "CommandName", "CommandArgs", "CommandResult", "StatusCode", "EventType", "CallInfo", });
    // CallInfo is the first and only nested message type under CtiMessage, hence index 0.
    internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_descriptor =
      internal_static_com_bee_ops_smokey_CtiMessage_descriptor.getNestedTypes().get(0);
    // Accessor names for the six CallInfo fields in field order, resolved to getCaller, setCaller
    // and so on when first used.
    internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_bee_ops_smokey_CtiMessage_CallInfo_descriptor,
        new String[] { "Caller", "Callee", "CallId", "Uui", "Ext", "Uuid", });
  }

}
