-- What the Hibernate mappings do not create; run by Database.build (SelnovikDbBuild)
-- after schema-export.sql.

-- The data of thingies (pictures, media, texts), stored once per content hash
-- (Base32 of its SHA-1). Used by plain JDBC: sb.util.HashCache, HibernateThingyDao.
create table blob_storage (
    hash varchar(255) not null,
    data blob,
    primary key (hash)
);
