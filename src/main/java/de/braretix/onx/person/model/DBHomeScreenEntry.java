/*
 * Mutable row object for one app placed on a person's home screen within a tenant, holding its
 * page number and its position on that page. The iBATIS mapping fills it through the no-argument
 * constructor and setters, while code builds it with the full constructor. Equality and hashing
 * compare all six fields, which lets the DAO drop duplicate entries by putting them in a set.
 */
package de.braretix.onx.person.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBHomeScreenEntry {

  private PersonId _personId;
  private AppId _appId;
  private int _pageNumber;
  private int _appOrder;
  private DateTime _createDate;
  private TenantId _tenantId;

  @Deprecated
  protected DBHomeScreenEntry() {
    // Only for ibatis
  }
  
  public DBHomeScreenEntry(final PersonId personId, final AppId appId, final int pageNumber, final int appOrder, final DateTime createDate, final TenantId tenantId) {
    this._personId = personId;
    this._appId = appId;
    this._pageNumber = pageNumber;
    this._appOrder = appOrder;
    this._createDate = createDate;
    this._tenantId = tenantId;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  public void setPersonId(PersonId personId) {
    this._personId = personId;
  }

  @Nonnull
  public AppId getAppId() {
    return _appId;
  }

  public void setAppId(AppId appId) {
    this._appId = appId;
  }

  public int getPageNumber() {
    return _pageNumber;
  }

  public void setPageNumber(int pageNumber) {
    this._pageNumber = pageNumber;
  }

  public int getAppOrder() {
    return _appOrder;
  }

  public void setAppOrder(int appOrder) {
    this._appOrder = appOrder;
  }

  @Nonnull
  public DateTime getCreateDate() {
    return _createDate;
  }

  public void setCreateDate(DateTime createDate) {
    this._createDate = createDate;
  }

  @Nonnull
  public TenantId getTenantId() {
    return _tenantId;
  }

  public void setTenantId(TenantId tenantId) {
    this._tenantId = tenantId;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode treats null elements as 0, so a partly filled ibatis-built entry still
    // hashes.
    return Arrays.hashCode(hashObjects());
  }

  @Nonnull
  private Object[] hashObjects() {
    // equals and hashCode share this array, so a field added to the class must be added here to
    // keep them consistent; the ints are autoboxed.
    return new Object[]{_personId, _appId, _pageNumber, _appOrder, _createDate, _tenantId};
  }

  @Override
  public boolean equals(Object obj) {
    // Since && binds tighter than ||, a null or non-entry argument fails the instanceof and yields
    // false. Every field is mutable, so an entry must not be changed while it sits in a hash-based
    // set.
    return this == obj || obj instanceof DBHomeScreenEntry && Arrays.equals(hashObjects(), ((DBHomeScreenEntry)obj).hashObjects());
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("personId", _personId).add("appId", _appId).add("pageNumber", _pageNumber).add("appOrder", _appOrder).add("createDate", _createDate).add("tenantId", _tenantId).toString();
  }
  
  

}
