/*
 * Calls for cash register shifts, balances and the close report. Most are GETs handed straight to
 * execute with the register id in the query. Ending a shift instead posts its request as JSON and
 * unwraps the reply before the caller sees it.
 */
package cl.telsarel.mobile.services;

import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.cashRegister.CloseReportRs;
import cl.telsarel.mobile.services.dtos.cashRegister.EndCashRegisterShiftRq;
import cl.telsarel.mobile.services.dtos.cashRegister.EndCashRegisterShiftRs;
import cl.telsarel.mobile.services.dtos.cashRegister.GetCashRegisterBalanceRs;
import cl.telsarel.mobile.services.dtos.cashRegister.StartCashRegisterShiftRs;

public class CashRegisterService extends BaseService {
    public void closeReport(int cashRegisterId, AsyncCallback<CloseReportRs> callback) {
        execute("/CashRegister/CashRegisterCloseReport.rails?cashRegisterId=" + cashRegisterId, callback);
    }

    public void getCashRegisterBalance(int cashRegisterId, int paymentTypeId, BaseCallback<GetCashRegisterBalanceRs> callback) {
        // paymentTypeId is sent as paymentMethodTypeId, and the currency is always fixed to CLP.
        execute("/CashRegister/GetCashRegisterBalance.rails?cashRegisterId=" + cashRegisterId + "&paymentMethodTypeId=" + paymentTypeId + "&currency=CLP", callback);
    }

    public void startCashRegisterShift(int cashRegisterId, AsyncCallback<StartCashRegisterShiftRs> callback) {
        execute("/CashRegister/StartCashRegisterShift.rails?cashRegisterId=" + cashRegisterId, callback);
    }

    public void endCashRegisterShift(EndCashRegisterShiftRq rq, final AsyncCallback<Integer> callback) {
        // params serializes the request object under the "json" key. An inner BaseCallback, built
        // with the caller's context, receives the full EndCashRegisterShiftRs and passes only its
        // cashRegisterShiftId to the caller. Failures are forwarded unchanged with their message
        // and cause.
        executePost("/CashRegister/EndCashRegisterShift.rails", params("json", rq), new BaseCallback<EndCashRegisterShiftRs>(callback.getContext()) {
            @Override
            public void onSuccess(EndCashRegisterShiftRs rs) {
                callback.onSuccess(rs.cashRegisterShiftId);
            }

            @Override
            public void onFailure(String message, Throwable caught) {
                callback.onFailure(message, caught);
            }
        });
    }

}
