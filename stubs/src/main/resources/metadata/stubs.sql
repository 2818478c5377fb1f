-- Host database tables of other apps (tax base data, tpo) that the project's SQL names, with just the columns it uses.

-- tax rate (stamp duty item) tables: header, entries, entry names per language
CREATE TABLE t_tpo_tcsd_taxrate (
    FID BIGINT NOT NULL PRIMARY KEY,
    FENDDATE TIMESTAMP
);

CREATE TABLE t_tpo_tcsd_taxrateentry (
    FID BIGINT NOT NULL,
    FENTRYID BIGINT NOT NULL PRIMARY KEY,
    FNUMBER VARCHAR(100),
    FISLEAF CHAR(1) DEFAULT '0'
);

CREATE TABLE t_tpo_tcsd_taxrateentry_l (
    FENTRYID BIGINT NOT NULL,
    FLOCALEID VARCHAR(10) NOT NULL,
    FNAME VARCHAR(255)
);
