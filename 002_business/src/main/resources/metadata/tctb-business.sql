-- Host database tables (t_tctb_*) that 002_business's SQL names, with just the columns it uses.

-- stamp duty entries of a tax main info (t_tctb_tax_main)
CREATE TABLE t_tctb_yhs_entry (
    FID BIGINT NOT NULL,
    FENTRYID BIGINT NOT NULL PRIMARY KEY,
    FSEQ INT,
    FPERIOD VARCHAR(20),
    FHDRATE DECIMAL(23, 10),
    FTAXRATEID BIGINT,
    FEFFECTIVEDATE TIMESTAMP,
    FEXPIRYDATE TIMESTAMP,
    FISVERIFY CHAR(1) DEFAULT '0'
);

-- tax main info
CREATE TABLE IF NOT EXISTS t_tctb_tax_main (
    FID BIGINT NOT NULL PRIMARY KEY,
    FORGID BIGINT
);

-- stamp duty versions of an org, and their entries
CREATE TABLE t_tctb_tax_ver_yhs (
    FID BIGINT NOT NULL PRIMARY KEY,
    FMODIFYDATE TIMESTAMP,
    FORG BIGINT,
    FTAXTYPE VARCHAR(50),
    FMODIFIER BIGINT,
    FVER BIGINT
);

CREATE TABLE t_tctb_tax_ver_yhs_e (
    FID BIGINT NOT NULL,
    FENTRYID BIGINT NOT NULL PRIMARY KEY,
    FSEQ INT,
    FTAXRATEID BIGINT,
    FPERIOD VARCHAR(20),
    FISVERIFY CHAR(1),
    FHDRATE DECIMAL(23, 10),
    FEFFECTIVEDATE TIMESTAMP,
    FEXPIRYDATE TIMESTAMP,
    FENDDATE TIMESTAMP,
    FSTARTDATE TIMESTAMP
);

-- versions of a tax type card (taxes without a version table of their own); 003's upgrades add columns
CREATE TABLE IF NOT EXISTS t_tctb_tax_ver_normal (
    FID BIGINT NOT NULL PRIMARY KEY
);
ALTER TABLE t_tctb_tax_ver_normal ADD COLUMN IF NOT EXISTS FORG BIGINT;
ALTER TABLE t_tctb_tax_ver_normal ADD COLUMN IF NOT EXISTS FTAXTYPE VARCHAR(50);
ALTER TABLE t_tctb_tax_ver_normal ADD COLUMN IF NOT EXISTS FVER BIGINT;
ALTER TABLE t_tctb_tax_ver_normal ADD COLUMN IF NOT EXISTS FMODIFIER BIGINT;
ALTER TABLE t_tctb_tax_ver_normal ADD COLUMN IF NOT EXISTS FMODIFYDATE TIMESTAMP;

-- declaration info of an enterprise, and the VAT taxpayer info (of tcvat) merged into it
CREATE TABLE t_tctb_declare_main (
    FID BIGINT NOT NULL PRIMARY KEY,
    FORG BIGINT,
    FTYPE VARCHAR(50)
);

CREATE TABLE t_tcvat_nsrxx (
    FID BIGINT NOT NULL PRIMARY KEY,
    FORG BIGINT,
    FTYPE VARCHAR(50)
);
