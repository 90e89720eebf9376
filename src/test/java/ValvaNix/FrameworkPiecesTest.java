/*
 * Tests four framework pieces, each in isolation. RecordBlock reads a size-prefixed binary block
 * whose fields depend on a version. KeyedValueMap keeps keys sorted and ignores duplicate adds.
 * DeferredCall stores one call and replays it under a lock, and invoke releases the lock even when
 * the call fails. The metadata readers read associations from XML and list registered procedures
 * from INFORMATION_SCHEMA.ROUTINES.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import org.junit.jupiter.api.Test;

class FrameworkPiecesTest {
  /** A record block: size (of what follows it), 2 items, then flags only for version 2, and the optional extra. */
  static byte[] record(int version, boolean extra) throws Exception {
    // The body for version 2 with the extra takes 33 bytes. Version 1 without it takes 25: the
    // 4-byte flags and 4-byte extra drop out.
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(body);
    out.writeShort(2);
    out.writeShort(2); out.writeBytes("HD");
    out.writeShort(1); out.writeBytes("a");
    out.writeShort(2); out.writeBytes("bc");
    if (version != 1) out.writeInt(7);
    out.writeInt(100);
    out.writeByte(0x90);
    out.writeShort(5);
    out.writeShort(3); out.writeBytes("xyz");
    if (extra) out.writeInt(42);
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    new DataOutputStream(all).writeInt(body.size());
    body.writeTo(all);
    all.write(new byte[] { 9, 9 }); // the next block's bytes
    return all.toByteArray();
  }

  @Test
  void recordBlockReadsFieldsByVersion() throws Exception {
    RecordBlock block = new RecordBlock();
    block.read(2, new BinaryReader(record(2, true)));
    assertEquals(2, block.entryCount);
    assertEquals("HD", new String(block.header.data));
    assertEquals("[a, bc]", Arrays.toString(block.items.stream().map(String::new).toArray()));
    assertEquals(7, block.flags);
    assertEquals(100, block.offset);
    // 0x90 is 144, read as a signed byte: 144 - 256 = -112.
    assertEquals(-112, block.kind);
    assertEquals(5, block.index);
    assertEquals("xyz", new String(block.payload.data));
    assertEquals(42, block.extra);

    BinaryReader reader = new BinaryReader(record(1, false));
    RecordBlock v1 = new RecordBlock();
    v1.read(1, reader);
    assertEquals(0, v1.flags);
    assertEquals(100, v1.offset);
    assertEquals(0, v1.extra); // fewer than 4 bytes of the block are left: the next block's bytes stay unread
    // For version 1 the block is a 4-byte size plus 25 bytes of body, so the reader stops at 29,
    // two bytes before the end.
    assertEquals(reader.getPosition(), record(1, false).length - 2);
  }

  @Test
  void keyedValueMapKeepsKeysInTheirOwnOrder() {
    KeyedValueMap map = new KeyedValueMap();
    Key b = new Key("b"), a = new Key("a"), c = new Key("c");
    Value first = new Value(), second = new Value();
    map.addIfAbsent(b, first);
    map.addIfAbsent(c, new Value());
    map.addIfAbsent(a, new Value());
    // An equal key is already present, so the first value stays.
    map.addIfAbsent(new Key("b"), second);
    assertSame(first, map.lookup(new Key("b")));
    map.put(null, new Value());
    // The null key sorts first, ahead of a, b and c, whatever the insertion order.
    assertEquals(Arrays.asList(null, a, b, c), new ArrayList<>(map.keys()));
    // Keys that are absent, such as zz, are skipped without error, and null removes everything.
    map.removeAll(List.of(new Key("c"), new Key("zz")));
    assertEquals(Arrays.asList(null, a, b), new ArrayList<>(map.keys()));
    map.removeAll(null);
    assertTrue(map.isEmpty());
  }

  @Test
  void deferredCallReplaysItsCallAndAlwaysReleasesTheLock() {
    List<String> calls = new ArrayList<>();
    // The proxy records each call it gets, and flush throws, to test the failure path.
    DbStatement statement = (DbStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DbStatement.class },
        (proxy, method, args) -> {
          if (method.getName().equals("flush")) throw new IllegalStateException("closed");
          calls.add(method.getName() + Arrays.deepToString(args));
          return null;
        });
    ReentrantLock lock = new ReentrantLock();
    DeferredCall call = new DeferredCall(statement, lock);
    // invoke unlocks the lock, so the caller must hold it before invoking; ReentrantLock refuses
    // an unlock by a thread that does not hold it.
    lock.lock();
    call.prepareWrite(3, 8L, new byte[] { 1, 2, 3 });
    assertFalse(call.isDone());
    call.invoke();
    assertEquals(List.of("write[3, 8, [1, 2, 3]]"), calls);
    assertTrue(call.isDone());
    assertFalse(lock.isLocked());

    lock.lock();
    call.prepareFlush(1);
    // The failing flush still marks the call done and releases the lock.
    assertThrows(IllegalStateException.class, call::invoke);
    assertTrue(call.isDone());
    assertFalse(lock.isLocked());
  }

  static final String ASSOCIATIONS = "<Schema>"
      + "<NavigationProperty Type='Model.Customer' Partner='Orders' Nullable='false' ContainsTarget='true'>"
      + "<OnDelete Action='SetNull'/>"
      + "<ReferentialConstraint Property='CustomerId' ReferencedProperty='Id'/>"
      + "<ReferentialConstraint Property='Region' ReferencedProperty='RegionId'/>"
      + "</NavigationProperty>"
      + "<NavigationProperty Type='Model.Note'><OnDelete Action='Archive'/></NavigationProperty>"
      + "<NavigationProperty Relationship='Model.Order_Customer' FromRole='Order' ToRole='Customer'/>"
      + "<Association><End Role='Order'/><End Role='Customer'/></Association>"
      + "</Schema>";

  @Test
  void associationsReadTheirRelationshipDefinition() throws Exception {
    MetadataReader reader = new MetadataReader(ASSOCIATIONS);
    reader.setCurrentPath("/Schema/NavigationProperty[1]");
    // Version 2 reads the newer attributes. SetNull gives delete action 2, and constraint
    // positions start at 0, so 1 is the second constraint and 2 is past the end, giving "".
    AssociationSchema v4 = new AssociationSchema("Model.Customer", reader, 2);
    assertEquals("Model.Customer|Orders|false|true|2", v4.getType() + "|" + v4.getPartner() + "|" + v4.isNullable()
        + "|" + v4.isContainsTarget() + "|" + v4.getOnDeleteAction());
    assertEquals(2, v4.getConstraintCount());
    v4.setConstraintPosition(1);
    assertEquals("Region>RegionId", v4.getCurrentProperty() + ">" + v4.getCurrentReferencedProperty());
    v4.setConstraintPosition(2);
    assertEquals("", v4.getCurrentProperty());
    // Reading constraints leaves the reader's path where the caller put it.
    assertEquals("/Schema/NavigationProperty[1]", reader.getCurrentPath());

    reader.setCurrentPath("/Schema/NavigationProperty[2]");
    // Missing Nullable and ContainsTarget give true and false, and the unknown action Archive
    // gives 0.
    AssociationSchema unknown = new AssociationSchema("Model.Note", reader, 2);
    assertTrue(unknown.isNullable());
    assertFalse(unknown.isContainsTarget());
    assertEquals(0, unknown.getOnDeleteAction());

    reader.setCurrentPath("/Schema/NavigationProperty[3]");
    AssociationSchema v2 = new AssociationSchema("Model.Order", reader, 1);
    // Version 1 reads Relationship, FromRole and ToRole; the label drops the Model. namespace.
    assertEquals("Order_Customer|Order|Customer", v2.getRelationshipLabel() + "|" + v2.getFromRole() + "|" + v2.getToRole());

    reader.setCurrentPath("/Schema/Association");
    RelationEnds ends = new RelationEnds("Model.Order_Customer", reader);
    assertEquals("Customer", ends.findEnd("Customer").getRole());
    assertEquals("Order", ends.findEnd("Order").getRole());
    assertNull(ends.findEnd("Invoice"));
    assertEquals("/Schema/Association", reader.getCurrentPath());
  }

  @Test
  void routinesListTheRegisteredProcedures() throws Exception {
    MetadataCommand select = CommandContext.parse("SELECT ROUTINE_NAME, ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = 'HubSpot'").getStatement();
    // The connection URL has no properties; the routine rows come from OperationRegistry, one per
    // procedure, in its order.
    ProcedureMetadataQuery query = new ProcedureMetadataQuery(select, new SchemaManager(new HubSpotConnection("jdbc:hubspot:", null)), new QueryMessage[0]);
    MetadataCursor routines = query.execute();
    List<String> names = new ArrayList<>();
    while (routines.next()) names.add((String) routines.getValue(0));
    assertEquals(OperationRegistry.getProcedures(), names);
    // getValueAt takes a row and a column, so the name's row index picks that procedure's
    // definition.
    assertEquals("CREATE PROCEDURE `ContactStatistics`(IN `*` VARCHAR, OUT `*` VARCHAR)", routines.getValueAt(names.indexOf("ContactStatistics"), 1));

    // A schema the manager does not have gives no rows, not an error.
    query.schemaFilter = "Other";
    assertEquals(0, query.execute().rowCount());
  }
}
